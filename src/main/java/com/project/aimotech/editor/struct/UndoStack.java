/*
 * Keeps undo steps in a doubly linked list between two empty sentinel nodes, head and rear, with
 * current marking the step last pushed or returned. push drops any steps after current before
 * appending, and once the list exceeds capacity it unlinks the oldest node and reuses it for the
 * new item. prev and next walk current backward and forward, and currentIndex follows its
 * position.
 */
package com.project.aimotech.editor.struct;

/**
 * 缓存撤回步骤
 */
public class UndoStack<T> {
    private static final String TAG = "UndoStack<T>";
    /**
     * Used when the constructor gets a capacity of zero or less, as the no-argument constructor
     * does by passing -1.
     */
    private int mCapacity = 20;
    private int mSize = 0;
    private int currentIndex = -1;
    private int mFirstId = 0;
    UndoNode<T> head, rear, current;

    public UndoStack (int capacity) {
        if (capacity > 0) {
            mCapacity = capacity;
        }
        head = new UndoNode<>();
        rear = new UndoNode<>();
        current = head;
        head.next = rear;
        rear.prev = head;
    }

    public UndoStack () {
        this(-1);
    }

    public void push(T item) {
        if (mFirstId == 0) {
            mFirstId = item.hashCode();
        }
        if (current == rear) {
            current = rear.prev;
        }
        // Pushing after some prev calls unlinks every later step, and mSize is cut back to the
        // steps up to current.
        if (current.next != rear) {
            //重新record,直接把后续的全部清空
            current.next = rear;
            rear.prev = current;

            mSize = currentIndex + 1;
        }
        //栈是否满,满则头节点后移一位,且删除该头节点
        UndoNode<T> node = null;
        // With capacity 2, pushing A, B, C takes mSize to 3, so A is unlinked and its node is
        // reused to hold C.
        if (++mSize > mCapacity) {
            node = head.next;
            head.next = node.next;
            node.next.prev = head;
            mSize--;
        }
        //栈满时复用被移除的节点,否则新建节点
        if (node == null) {
            node = new UndoNode<>();
        }
        node.item = item;
        current.next = node;
        node.prev = current;
        current = node;
        current.next = rear;
        rear.prev = current;
        currentIndex = mSize - 1;
    }

    public T prev() {
        // When current is the rear sentinel, which next leaves it on after passing the last step,
        // this first steps back to the last real node and returns that item; on head it returns
        // null without moving.
        T result = current.item;
        if (result == null) {
            if (current.prev != null) {
                current = current.prev;
                result = current.item;
                currentIndex -= 2;
                current = current.prev;
            }
        } else {
            currentIndex--;
            current = current.prev;
        }
        return result;
    }

    public T next() {
        T result = null;
        if (current != rear) {
            current = current.next;
            currentIndex++;
            result = current.item;
        }

        return result;
    }



    public boolean hasNext() {
        return current.next.item != null;
    }

    public boolean hasPrev() {
        return current.prev != null;
    }


}
