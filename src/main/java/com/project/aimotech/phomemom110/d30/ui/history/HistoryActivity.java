/*
 * Hosts the history screen: two swipeable tabs whose pages are built from the login state, plus a
 * toolbar text button that toggles selection mode on whichever page is current. The pager callback
 * tracks the shown page in mCurrentShowFragment, and the button calls that page's
 * showOrHideCheckButton and then relabels itself from isShowCheck. Pages also push their mode back
 * through updateRightButton, so the label follows changes the page makes itself, such as leaving
 * selection mode when a list comes back empty.
 */
package com.project.aimotech.phomemom110.d30.ui.history;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.module.LoadMoreModule;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.utils.TokenUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends D30StateActivity implements LoadMoreModule {

    /**
     * Null until the pager reports its first selected page, so toolbar clicks before that do
     * nothing.
     */
    private BaseHistoryFragment mCurrentShowFragment;
    private TextView mTvRight;
    /**
     * Pages are built once in initViews; the adapter hands out these instances by position.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_history);
        initToolBar();
        setTitle(getString(R.string.d30_history_record));
        initViews();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The label is read after the toggle, so a page that refuses to enter selection mode (for
        // example because its list is empty) keeps showing the manage text.
        mTvRight = new TextView(this);
        mTvRight.setText(R.string.d30_manage);
        mTvRight.setTextColor(getResources().getColor(R.color.d30_textColorPrimary));
        mTvRight.setOnClickListener(v -> {
            if (mCurrentShowFragment != null) {
                mCurrentShowFragment.showOrHideCheckButton();
                mTvRight.setText(mCurrentShowFragment.isShowCheck() ? R.string.d30_cancel : R.string.d30_manage);
            }
        });
        addRightIcon(mTvRight);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.d30_activity_silent_anim, R.anim.d30_activity_out_anim);
    }

    private void initViews() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = findViewById(R.id.vp_history);
        // Offline users get LocalHistoryFragment pages and online users get server-backed
        // HistoryFragment pages; either way there are two pages, matching the two tab titles.
        if (!TokenUtil.isOnline()) {
            mFragments.add(LocalHistoryFragment.newInstance(1));
            mFragments.add(LocalHistoryFragment.newInstance(4));
        } else {
            mFragments.add(HistoryFragment.newInstance(HistoryFragment.TYPE_PRINT_SAVED));
            mFragments.add(HistoryFragment.newInstance(HistoryFragment.TYPE_PRINT_PRINT_HISTORY));
        }
        // Titles are indexed by pager position, so the array needs at least as many entries as
        // mFragments.
        String[] tabTitles = getResources().getStringArray(R.array.label_history);
        viewPager2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getItemCount() {
                return mFragments.size();
            }
        });
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position);
                // Leaving a page that is in selection mode switches that page back out, so it is
                // never left hidden with its delete bar showing.
                if (mCurrentShowFragment != null && mCurrentShowFragment.isShowCheck()) {
                    mCurrentShowFragment.showOrHideCheckButton();
                }
                // After recreation the adapter shows the restored pages, not the prebuilt ones.
                Fragment shown = getSupportFragmentManager().findFragmentByTag("f" + position);
                // FragmentStateAdapter tags each page it adds with "f" plus its item id, which
                // defaults to the position, so this lookup finds the live page. The cast requires
                // every page to implement BaseHistoryFragment.
                mCurrentShowFragment = (BaseHistoryFragment) (shown != null ? shown : mFragments.get(position));
                mTvRight.setText(mCurrentShowFragment.isShowCheck() ? R.string.d30_cancel : R.string.d30_manage);
            }
        });
        new TabLayoutMediator(tabLayout, viewPager2, (tab, position)
                -> tab.setText(tabTitles[position])).attach();
    }

    @Override
    protected int getLeftIconResourceId() {
        return R.mipmap.toolbar_icon_close;
    }

    /**
     * Called by a page when it changes its own selection mode, keeping the toolbar label in step
     * without going through the click handler.
     */
    public void updateRightButton(boolean mHasShowCheck) {
        mTvRight.setText(mHasShowCheck ? R.string.d30_cancel : R.string.d30_manage);
    }
}
