/*
 * Works only with PagerGridLayoutManager; for any other manager it returns a zero distance, no
 * view and no position. Every snap target is the first item of a page, and the distance to it is
 * that page's start minus the manager's current offset, along whichever axis scrolls.
 */
package com.project.aimotech.basicres.widget.layoutmanager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a RecyclerView laid out by PagerGridLayoutManager to whole pages: a drag settles on the
 * nearest page, a fling moves one page in its direction.
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] distance = new int[2];
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return distance;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        // The page comes from the target's adapter position, so any item on a page snaps to that
        // page's start.
        int page = manager.getPosition(targetView) / manager.getOnePageSize();
        int delta = page * manager.getPageLength() - manager.getOffset();
        if (manager.canScrollHorizontally()) {
            distance[0] = delta;
        } else {
            distance[1] = delta;
        }
        return distance;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        // The first item of the nearest page. findViewByPosition returns null when that item is
        // not laid out.
        return manager.findViewByPosition(manager.findNearestPage() * manager.getOnePageSize());
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int length = manager.getPageLength();
        if (length <= 0 || manager.getPageCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        // The next page in the fling's direction from where the content stands now.
        int page = velocity > 0 ? manager.getOffset() / length + 1
                : (manager.getOffset() + length - 1) / length - 1;
        // Example with 400px pages: offset 500 flung forward gives 500 / 400 + 1 = 2, and flung
        // back gives (500 + 399) / 400 - 1 = 1. A velocity of 0 takes the backward branch. The
        // result is then clamped to the existing pages.
        page = Math.max(0, Math.min(page, manager.getPageCount() - 1));
        return page * manager.getOnePageSize();
    }
}
