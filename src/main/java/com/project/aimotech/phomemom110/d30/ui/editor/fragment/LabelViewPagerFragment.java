/*
 * Feeds a ViewPager2 from a list of LabelPagerFragment pages that the caller builds, one page per
 * position.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * The pages of the paper panel: one LabelPagerFragment per paper group.
 */
public class LabelViewPagerFragment extends FragmentStateAdapter {

    /**
     * Stored as given, not copied, so the page count follows the caller's list.
     */
    private final List<LabelPagerFragment> fragments;

    public LabelViewPagerFragment(@NonNull FragmentActivity activity, List<LabelPagerFragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the existing instance; a position outside the list throws.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
