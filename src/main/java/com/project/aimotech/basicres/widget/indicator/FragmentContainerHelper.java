/*
 * Turns a tab selection into the calls a ViewPager would send: onPageSelected, a settling state, a
 * stream of onPageScrolled values from the old index to the new one, then a final scroll at the
 * target and the idle state. Only one animation is kept, and a new selection cancels the one in
 * flight.
 */
package com.project.aimotech.basicres.widget.indicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Drives a MagicIndicator for tabs that switch without a ViewPager: a selected tab is announced
 * and the indicator slides from the last selected tab to it.
 */
public class FragmentContainerHelper {

    /**
     * These values match the ViewPager scroll state constants for idle and settling.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private final MagicIndicator mMagicIndicator;
    /** The navigator starts with the first tab selected. */
    private int mLastSelectedIndex = 0;
    private int mDuration = 150;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private ValueAnimator mAnimator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        mMagicIndicator = magicIndicator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void handlePageSelected(int selectedIndex) {
        // Selecting the tab that is already selected sends nothing.
        if (selectedIndex == mLastSelectedIndex) {
            return;
        }
        if (mAnimator != null) {
            // Cancelling runs the old animator's end listener, which jumps to that animator's
            // target and reports idle, before the new selection is announced.
            mAnimator.cancel();
        }
        int from = mLastSelectedIndex;
        mLastSelectedIndex = selectedIndex;
        mMagicIndicator.onPageSelected(selectedIndex);
        mMagicIndicator.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
        // Animating from 0 to 2 passes through values such as 1.4, which is reported as position 1
        // with offset 0.4.
        mAnimator = ValueAnimator.ofFloat(from, selectedIndex);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // floor keeps the offset within 0 to 1 in either direction: going from 3 to 1, the
            // value 2.6 is position 2 with offset 0.6.
            int position = (int) Math.floor(value);
            mMagicIndicator.onPageScrolled(position, value - position, 0);
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation stops short of its target, so the end listener reports the
                // exact target with offset 0.
                mMagicIndicator.onPageScrolled(selectedIndex, 0, 0);
                mMagicIndicator.onPageScrollStateChanged(SCROLL_STATE_IDLE);
                // The field is cleared only while it still refers to this animator, so an ending
                // animator never drops a newer one.
                if (mAnimator == animation) {
                    mAnimator = null;
                }
            }
        });
        mAnimator.start();
    }
}
