/*
 * Shows a tabbed pager of two tag-filtered template pages and a cloud page, with a search box that
 * opens hotword and result fragments in a container layered over the pager. onCreate wires the
 * toolbar, views, search listeners and pages in that order, and the pages are fixed once created.
 * mCurrentFragment records the open overlay; onBackPressed uses it to go from hotwords to results,
 * then to close the overlay, then to leave the activity. No preferences are read and nothing is
 * uploaded.
 */
package com.project.aimotech.phomemom110.resource.templet;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.SearchHistoryDo;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.CloudFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.result.ResultFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.search.HotwordFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.type.TypeFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OfflineHomeActivity extends StateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_home);
        initToolBar();
        initView();
        initSearch();
        initFragment();
    }

    @Override
    protected void initToolBar() {
        // mToolbar and mIvLeftIcon are inherited fields. Without a toolbar in the layout, no back
        // listener is attached.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mIvLeftIcon = mToolbar.findViewById(R.id.iv_back);
        mIvLeftIcon.setOnClickListener(v -> onBackPressed());
    }

    private EditText mEtSearch;
    private TabLayout mTlTile;
    private ViewPager mVpTemplet;
    private List<Fragment> mFragments = new ArrayList<>();
    private FrameLayout mFlContainer;
    private HotwordFragment mFragmentHotword;
    private ResultFragment mFragmentResult;
    private Fragment mCurrentFragment;
    private String[] mTitles;
    private boolean mIsFresh;

    private void initView() {
        mEtSearch = findViewById(R.id.et_search);
        mTlTile = findViewById(R.id.tl_title);
        mVpTemplet = findViewById(R.id.vp_templet);
        mVpTemplet.setOffscreenPageLimit(0);
        mFlContainer = findViewById(R.id.fl_container);
    }

    private void initSearch() {
        // Returning false lets the EditText still take focus from the touch. The hotword fragment
        // is created on the first touch and reused after that.
        mEtSearch.setOnTouchListener((v, event) -> {
            if (mFragmentHotword == null) {
                mFragmentHotword = new HotwordFragment();
            }
            mFlContainer.setVisibility(View.VISIBLE);
            showFragment(mFragmentHotword);
            return false;
        });
        mEtSearch.setOnFocusChangeListener((v, hasFocus) -> {
        });
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // IME search action
            if (actionId == 3) {
                String s = mEtSearch.getText().toString();
                if (StringUtil.isEmpty(s)) {
                    return false;
                }
                SearchHistoryDo searchHistoryDo = new SearchHistoryDo(s);
                // The emitter is never used. Subscribing on the IO scheduler only runs the history
                // insert off the main thread, without blocking the search.
                Observable.create((ObservableOnSubscribe<Integer>) emitter -> AppDatabase
                        .getInstance(getApplicationContext())
                        .searchHistoryDao()
                        .insert(searchHistoryDo))
                        .subscribeOn(Schedulers.io()).subscribe();
                // mFragmentHotword exists only once the touch listener has created it.
                if (mFragmentHotword != null) {
                    mFragmentHotword.search(searchHistoryDo);
                }
                // Posted, so focus clears after the current editor action finishes.
                mEtSearch.post(() -> mEtSearch.clearFocus());
                showResult(s);
            }
            return false;
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set by showResult or cleared by onBackPressed triggers this too. Until the
                // first touch creates the hotword fragment, typing updates nothing.
                if (s != null && mFragmentHotword != null) {
                    mFragmentHotword.showAssociation(s.toString());
                }
            }
        });
    }

    private void initFragment() {
        // Each page gets a pair of tags: the first is for the saved page and the second for the
        // downloaded page.
        mFragments.add(new TypeFragment(TempletDo.TAG_SAVED, TempletDo.TAG_SAVED_UPLOADED));
        mFragments.add(new TypeFragment(TempletDo.TAG_DOWNLOADED, TempletDo.TAG_DOWNLOADED_UPLOADED));
        mFragments.add(new CloudFragment());
        // Page titles come from this array by position, so it needs at least three entries.
        mTitles = getResources().getStringArray(R.array.templets_title);
        // Only the current page is resumed. getItem is consulted only when the fragment manager
        // holds no fragment for a position, so after recreation the restored pages are used
        // instead of these instances.
        mVpTemplet.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }

        });
        mTlTile.setupWithViewPager(mVpTemplet);
    }

    /**
     * Sets the box text, hides the keyboard, then shows the result overlay and starts the search.
     * The ResultFragment is reused until onBackPressed clears it.
     */
    public void showResult(String s) {
        mIsFresh = true;
        mEtSearch.setText(s);
        mIsFresh = false;
        InputMethodManager imm = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
        if (mFragmentResult == null) {
            mFragmentResult = new ResultFragment();
        }
        mFlContainer.setVisibility(View.VISIBLE);
        showFragment(mFragmentResult);
        mFragmentResult.search(s);
    }

    private void showFragment(Fragment fragment) {
        // Tracking the overlay here is what lets onBackPressed decide what to close.
        mCurrentFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // No overlay is open, so back finishes as usual.
        if (mCurrentFragment == null) {
            super.onBackPressed();
            return;
        }
        if (mCurrentFragment instanceof HotwordFragment) {
            // Back from hotwords returns to the results if there are any, otherwise it hides the
            // overlay.
            if (mFragmentResult != null) {
                mEtSearch.clearFocus();
                showFragment(mFragmentResult);
            } else {
                mEtSearch.clearFocus();
                mFlContainer.setVisibility(View.GONE);
                mCurrentFragment = null;
            }
        } else if (mCurrentFragment instanceof ResultFragment) {
            // Clearing the text and nulling mFragmentResult makes the next search start fresh, and
            // a later back from hotwords then closes the overlay.
            mFlContainer.setVisibility(View.GONE);
            ((ViewGroup) findViewById(R.id.fl_container)).removeAllViews();

            mEtSearch.setText(null);
            mFragmentResult = null;
            mCurrentFragment = null;
        }
    }
}
