/*
 * A RecyclerView layout manager that places items in a grid of equal cells, one page per padded
 * RecyclerView size, and scrolls by a single pixel offset along the paging direction. Each item's
 * rectangle is computed from its index alone. fill lays out only the items that meet the
 * page-sized window at the current offset and recycles the rest. The offset is clamped to the
 * start of the last page. After layout, an idle scroll or a page jump, the page count and the
 * nearest page are reported, each only when it has changed. PagerGridSnapHelper reads the offset
 * and page size from it.
 */
package com.project.aimotech.basicres.widget.layoutmanager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows x columns, row by row inside a page, one page per RecyclerView
 * size, the pages side by side (HORIZONTAL) or one under the other (VERTICAL). Tells its listener
 * the number of pages and the page in view.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int mRows;
    private final int mColumns;
    private final int mOrientation;
    /**
     * Items per page. Rows and columns must both be positive, because page and cell arithmetic
     * divides by them.
     */
    private final int mOnePageSize;
    /** Scroll offset in pixels along the paging direction. */
    private int mOffset;
    /**
     * -1 means nothing has been reported yet, so the first notifyPages reports both the count and
     * a page, which is never below 0.
     */
    private int mPageCount = -1;
    private int mCurrentPage = -1;
    private PageListener mPageListener;
    private RecyclerView mRecyclerView;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        mRows = rows;
        mColumns = columns;
        mOrientation = orientation;
        mOnePageSize = rows * columns;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
        // A listener set after the first report receives the current count and page at once.
        if (mPageListener != null && mPageCount >= 0) {
            mPageListener.onPageSizeChanged(mPageCount);
            mPageListener.onPageSelect(mCurrentPage);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    int getPageWidth() {
        // A page is the RecyclerView size minus its padding; cells are laid out inside the
        // padding.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Size of one page along the paging direction. */
    int getPageLength() {
        // Used for both offsets and snapping, so it must match the orientation that can scroll.
        return mOrientation == HORIZONTAL ? getPageWidth() : getPageHeight();
    }

    int getOffset() {
        return mOffset;
    }

    int getOnePageSize() {
        return mOnePageSize;
    }

    int getPageCount() {
        // Ceiling division. Example: 10 items at 3 x 3 per page give (10 + 8) / 9 = 2 pages.
        return Math.max(0, (getItemCount() + mOnePageSize - 1) / mOnePageSize);
    }

    private int getMaxOffset() {
        // Start offset of the last page; 0 when there is one page or none.
        return Math.max(0, (getPageCount() - 1) * getPageLength());
    }

    /** The page whose start is nearest to the current offset. */
    int findNearestPage() {
        int length = getPageLength();
        // Rounds to the nearest page. Example: offset 250 with 400px pages gives 0.625, so page 1.
        // Returns 0 before the view has a size.
        return length <= 0 ? 0 : Math.round((float) mOffset / length);
    }

    private Rect getItemRect(int position) {
        // Example: 2 rows, 3 columns, horizontal, 300 x 200 page. Item 8 is on page 1 at index 2,
        // cells are 100 x 100, so column 2, row 0, left 200 + 300 = 500, giving the rect 500,0 to
        // 600,100.
        int page = position / mOnePageSize;
        int inPage = position % mOnePageSize;
        // Integer division leaves any remainder pixels empty at the page's right and bottom.
        int itemWidth = getPageWidth() / mColumns;
        int itemHeight = getPageHeight() / mRows;
        int left = (inPage % mColumns) * itemWidth;
        int top = (inPage / mColumns) * itemHeight;
        if (mOrientation == HORIZONTAL) {
            left += page * getPageWidth();
        } else {
            top += page * getPageHeight();
        }
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items or no size yet, every view is removed, the offset resets and the listener
        // learns the page count.
        if (state.getItemCount() == 0 || getPageLength() <= 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            notifyPages();
            return;
        }
        // Pre-layout passes do nothing here.
        if (state.isPreLayout()) {
            return;
        }
        // Re-clamps after item removals or size changes, so the offset never stays past the start
        // of the last page.
        mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
        fill(recycler);
        notifyPages();
    }

    /** Lays out the items that show in the visible part at the current offset. */
    private void fill(RecyclerView.Recycler recycler) {
        // Every attached view is scrapped first. Views requested again below come back from scrap,
        // and any left over are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int itemWidth = getPageWidth() / mColumns;
        int itemHeight = getPageHeight() / mRows;
        int dx = mOrientation == HORIZONTAL ? mOffset : 0;
        int dy = mOrientation == VERTICAL ? mOffset : 0;
        // The window is page-sized in content coordinates and starts at the offset. Between two
        // pages it covers parts of both.
        Rect visible = new Rect(dx, dy, dx + getPageWidth(), dy + getPageHeight());
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = getItemRect(i);
            if (!Rect.intersects(visible, rect)) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // With exact sizes in the params, the child measures to the cell size whatever space
            // the used sizes leave.
            params.width = itemWidth;
            params.height = itemHeight;
            measureChildWithMargins(child, getPageWidth() - itemWidth, getPageHeight() - itemHeight);
            // Content coordinates become view coordinates by subtracting the offset and adding the
            // padding.
            layoutDecoratedWithMargins(child, rect.left - dx + getPaddingLeft(), rect.top - dy + getPaddingTop(),
                    rect.right - dx + getPaddingLeft(), rect.bottom - dy + getPaddingTop());
        }
        // Loops over a copied array, because recycling a scrapped view removes it from the scrap
        // list.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        // The amount consumed can be less than asked at either end; RecyclerView uses the returned
        // value to stop there. Example: offset 700, maximum 800 and delta 300 move only 100.
        int newOffset = Math.max(0, Math.min(mOffset + delta, getMaxOffset()));
        int consumed = newOffset - mOffset;
        mOffset = newOffset;
        if (consumed != 0) {
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Page reports wait for idle, so the selected page does not change partway through a drag
        // or fling.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPages();
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the sign matters: -1, 0 or 1 toward the start of the target item's page.
        int targetStart = (targetPosition / mOnePageSize) * getPageLength();
        int direction = Integer.compare(targetStart, mOffset);
        return mOrientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void scrollToPosition(int position) {
        // Goes to the start of the page that holds the item, not to the item itself.
        scrollToPage(position / mOnePageSize);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The target page is clamped, then the view scrolls by the pixel distance from the current
        // offset to that page's start.
        int page = Math.max(0, Math.min(position / mOnePageSize, getPageCount() - 1));
        int delta = page * getPageLength() - mOffset;
        if (mOrientation == HORIZONTAL) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }

    /**
     * Jumps to the page (clamped to the pages there are).
     */
    public void scrollToPage(int pageIndex) {
        int page = Math.max(0, Math.min(pageIndex, getPageCount() - 1));
        // The offset is set directly; requestLayout then lays the children out at that offset.
        mOffset = page * getPageLength();
        requestLayout();
        notifyPages();
    }

    private void notifyPages() {
        int pageCount = getPageCount();
        if (pageCount != mPageCount) {
            mPageCount = pageCount;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pageCount);
            }
        }
        // When there are no pages, the clamp gives page 0.
        int page = Math.max(0, Math.min(findNearestPage(), pageCount - 1));
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mPageListener != null) {
                mPageListener.onPageSelect(page);
            }
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // With auto-measure off, the RecyclerView's size comes from its measure specs alone, not
        // from the items.
        return false;
    }

    /**
     * In onPageSizeChanged, the argument is the number of pages.
     */
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }
}
