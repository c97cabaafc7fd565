package com.zhihu.matisse.internal.model;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse library's selection: the picked items in the order they were picked.
 */
public class SelectedItemCollection {

    private final Set<Item> mItems = new LinkedHashSet<>();

    public boolean add(Item item) {
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    public int count() {
        return mItems.size();
    }

    /** A copy, so that callers may remove items while they walk it. */
    public List<Item> asList() {
        return new ArrayList<>(mItems);
    }
}
