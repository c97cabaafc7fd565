/*
 * Scroll listener that scales and raises the two cards on either side of a ViewPager drag, reading
 * them from a CardAdapter. On each onPageScrolled call it works out, from the direction of the
 * offset, which card is current and which is next, then interpolates scale and elevation between
 * them. The page transformer callback does nothing.
 */
package com.project.aimotech.phomemom110.editor.preview;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class ShadowTransformer
        implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private boolean mScalingEnabled = true;

    private CardAdapter mAdapter;
    private float mLastOffset;
    private int mCurrentPosition;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {

        // Registers for scroll callbacks; the pager passed in is not kept.
        viewPager.addOnPageChangeListener(this);
        mAdapter = adapter;
    }

    @Override
    public void transformPage(View view, float position) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        float realCurrentPosition;
        float nextPosition;
        float offset;
        float baseElevation = mAdapter.getBaseElevation();

        // scrolling backwards: the card on the right is the current one
        if (mLastOffset > positionOffset) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            // With position 2 and an offset falling from 0.5 to 0.3, the current card is 3, the
            // next is 2 and the offset is 0.7.
            offset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            offset = positionOffset;
        }

        mCurrentPosition = (int)realCurrentPosition;

        // Near the last page the next index passes getCount() - 1, and the method returns before
        // mLastOffset is updated, so the next call compares against the older offset.
        if (nextPosition > mAdapter.getCount() - 1
                || realCurrentPosition > mAdapter.getCount() - 1) {
            return;
        }

        CardView currentCard = mAdapter.getCardViewAt((int) realCurrentPosition);

        if (currentCard != null) {
            if (mScalingEnabled) {
                // The current card goes from a scale of 1.05 at offset 0 down to 1.0 at offset 1.
                // With a base of 2 and an offset of 0.25 it gets a scale of 1.0375 and an
                // elevation of 2 + 2*3*0.75 = 6.5.
                currentCard.setScaleX((float) (1 + 0.05 * (1 - offset)));
                currentCard.setScaleY((float) (1 + 0.05 * (1 - offset)));
            }
            currentCard.setCardElevation((baseElevation + baseElevation
                    * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * (1 - offset)));
        }
        CardView nextCard = mAdapter.getCardViewAt((int) nextPosition);

        if (nextCard != null) {
            if (mScalingEnabled) {
                // The next card mirrors the current one: with the same base of 2 and offset of
                // 0.25 it gets a scale of 1.0125 and an elevation of 3.5.
                nextCard.setScaleX((float) (1 + 0.05 * (offset)));
                nextCard.setScaleY((float) (1 + 0.05 * (offset)));
            }
            nextCard.setCardElevation((baseElevation + baseElevation
                    * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * (offset)));
        }
        // Kept so that the next callback can tell a forward drag from a backward one.
        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
