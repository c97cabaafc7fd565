/*
 * Builds, from an adapter, a horizontally scrolling strip of title views with the adapter's
 * indicator layered over them, and drives both from pager events. setAdapter rebuilds everything.
 * Each layout pass measures every title into a PositionData and hands that list to the indicator.
 * onPageScrolled gives each title a leave or enter fraction and passes the raw offset to the
 * indicator. The last position and offset are kept so a rebuild restores the same page and the
 * scroll direction can be worked out. With pivot scrolling on, the strip is moved after layout and
 * after each scroll event.
 */
package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.CommonNavigatorAdapter;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.IPagerIndicator;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.IPagerTitleView;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of the adapter's titles with its indicator drawn over them. Page
 * events move the indicator and tell each title how far it is selected.
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter mAdapter;
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    /**
     * Refilled on each layout and passed to the indicator as this same list instance, so an
     * indicator that keeps it sees later refills.
     */
    private final List<PositionData> mPositionDataList = new ArrayList<>();
    /** Where the followed title is kept, as a fraction of the width, when titles overflow. */
    private float mScrollPivotX = 0.5f;
    /**
     * Off by default, so scrollToPivot does nothing until it is enabled.
     */
    private boolean mEnablePivotScroll;
    /**
     * Last page and fraction seen by onPageScrolled. They are compared with the next event to find
     * the direction, and replayed by init so a new adapter opens on the same page.
     */
    private int mPosition;
    private float mPositionOffset;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public void setEnablePivotScroll(boolean enablePivotScroll) {
        mEnablePivotScroll = enablePivotScroll;
    }

    /**
     * The adapter's count and views are read only here, so after the adapter's data changes it has
     * to be set again for the titles to match.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        init();
    }

    private void init() {
        // Drops everything from the previous adapter first, including the indicator, so that
        // indicator gets no further callbacks.
        removeAllViews();
        mPositionDataList.clear();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout content = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Titles and indicator share one frame inside the scroll view, so the indicator is sized
        // to that frame and scrolls with the titles.
        content.addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < mAdapter.getCount(); i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            // Titles that are not Views are never added, so they get no position data and no
            // callbacks, and later titles take lower child indices.
            if (title instanceof View) {
                mTitleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            content.addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mScrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Replays the saved page with fraction 0, so the new titles and indicator start in the
        // selected state.
        onPageSelected(mPosition);
        onPageScrolled(mPosition, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        // Positions are read relative to the title container, which starts at the left of the
        // scrolled frame, so they are in scroll-content coordinates.
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View title = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = title.getLeft();
            data.mTop = title.getTop();
            data.mRight = title.getRight();
            data.mBottom = title.getBottom();
            // The text extent starts as the width inside the padding, is narrowed to the measured
            // text for a TextView, and is then centred on the title. Example: a 120px title with
            // 10px padding each side and 60px of text gives contentWidth 60, centre left+60,
            // content from left+30 to left+90.
            int contentWidth = title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
            if (title instanceof TextView) {
                TextView textView = (TextView) title;
                contentWidth = Math.min(contentWidth, (int) textView.getPaint().measureText(textView.getText().toString()));
            }
            data.mContentLeft = data.horizontalCenter() - contentWidth / 2;
            data.mContentRight = data.mContentLeft + contentWidth;
            mPositionDataList.add(data);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
        }
        // Runs after the list is rebuilt, because scrollToPivot reads the title centres from it.
        scrollToPivot();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleContainer == null) {
            return;
        }
        // Compares the new fractional position with the previous one. Going from 1.2 to 1.5 is
        // left to right; going from 1.5 to 1.2 is not.
        boolean leftToRight = position + positionOffset >= mPosition + mPositionOffset;
        mPosition = position;
        mPositionOffset = positionOffset;
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mTitleContainer.getChildAt(i);
            if (!(child instanceof IPagerTitleView)) {
                continue;
            }
            IPagerTitleView title = (IPagerTitleView) child;
            // Only the title at position and the one after it get a real fraction; every other
            // title is told it has fully left. Example: position 2 with offset 0.3 has title 2
            // leave by 0.3 and title 3 enter by 0.3.
            if (i == position) {
                title.onLeave(i, count, positionOffset, leftToRight);
            } else if (i == position + 1) {
                title.onEnter(i, count, positionOffset, leftToRight);
            } else {
                title.onLeave(i, count, 1f, leftToRight);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        scrollToPivot();
    }

    public void onPageSelected(int position) {
        if (mTitleContainer == null) {
            return;
        }
        // Exactly one title, the one at position, gets onSelected; a position outside the titles
        // deselects them all.
        int count = mTitleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mTitleContainer.getChildAt(i);
            if (child instanceof IPagerTitleView) {
                if (i == position) {
                    ((IPagerTitleView) child).onSelected(i, count);
                } else {
                    ((IPagerTitleView) child).onDeselected(i, count);
                }
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        // Scroll state goes only to the indicator; titles are not told.
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * Keeps the followed title at the pivot when the titles are wider than the navigator.
     */
    private void scrollToPivot() {
        if (!mEnablePivotScroll || mScrollView == null || mPositionDataList.isEmpty()) {
            return;
        }
        int last = mPositionDataList.size() - 1;
        // Both indices are clamped, so on the last page the current and next entries are the same
        // title and the target stays put. Example: centres 100 and 300 with offset 0.25 give 150;
        // with a 400px width and pivot 0.5 the target is 150 - 200 = -50, which
        // HorizontalScrollView limits to its scroll range.
        PositionData current = mPositionDataList.get(Math.max(0, Math.min(mPosition, last)));
        PositionData next = mPositionDataList.get(Math.max(0, Math.min(mPosition + 1, last)));
        float center = current.horizontalCenter() + (next.horizontalCenter() - current.horizontalCenter()) * mPositionOffset;
        mScrollView.scrollTo((int) (center - getWidth() * mScrollPivotX), 0);
    }
}
