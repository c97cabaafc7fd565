/*
 * Hosts the template home screen: a tabbed pager of user, downloaded and cloud template pages,
 * with a search box that opens hotword and result fragments in a container layered over the pager.
 * onCreate builds the views, search listeners and pages before it reads the shared preferences, so
 * the upload checks that follow can pass in callbacks that refresh the two template pages. Those
 * callbacks read the page fields only when they run, and the pager adapter rewrites those fields
 * with any fragment restored after recreation. mCurrentFragment records which overlay is showing;
 * onBackPressed uses it to step from hotwords to results, then to close the overlay, then to leave
 * the activity.
 */
package com.project.aimotech.phomemom110.resource.templet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.SearchHistoryDo;
import com.project.aimotech.phomemom110.editor.loader.TempletLoader;
import com.project.aimotech.phomemom110.resource.templet.fragment.cloud.CloudFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.result.ResultFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.search.HotwordFragment;
import com.project.aimotech.phomemom110.resource.templet.fragment.type.TemplateFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends StateActivity {
    private SharedPreferences mSharedPreferences;
    /**
     * Pages 0 and 1 of the pager. The upload callbacks refresh these, so they must point at the
     * attached instances.
     */
    private TemplateFragment mUserTemplateFragment;
    private TemplateFragment mDownloadTemplateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.templet_home_activity);
        initToolBar();
        initView();
        initSearch();
        initFragment();
        // Read after initFragment and before the two checks: the checks need the preferences, and
        // their callbacks need the page fields already set.
        mSharedPreferences = LibraryKit.getContext().getSharedPreferences("basic_info_sp", MODE_PRIVATE);
        checkUploadOldTemplets();
        checkUploadFailTemplets();
    }

    private void checkUploadOldTemplets() {
        // A missing key reads as false, so the check goes on only when true has been stored.
        if (!mSharedPreferences.getBoolean("isNewUser", false)) {
            return;
        }
        // Both ids default to 0, so a missing id still starts an upload from 0, while -1 skips
        // that kind. Example: user 12 and download -1 uploads only user templates and leaves
        // isNewUser set.
        long lastUserTempletsId = mSharedPreferences.getLong("lastUserTempletsId", 0);
        long lastDownloadTempletId = mSharedPreferences.getLong("lastDownloadTempletId", 0);
        // When both are -1 there is nothing left to upload, so the flag is cleared and later
        // launches return at the first check.
        if (lastUserTempletsId == -1 && lastDownloadTempletId == -1) {
            mSharedPreferences.edit().putBoolean("isNewUser", false).apply();
            return;
        }
        if (lastUserTempletsId >= 0) {
            // runOnUiThread puts the refresh on the main thread whichever thread the loader calls
            // back on. The lambda reads mUserTemplateFragment when it runs, so it picks up a
            // restored instance.
            TempletLoader.uploadOldUserTemplets(TempletLoader.TYPE_UPLOAD, lastUserTempletsId, () -> runOnUiThread(() -> mUserTemplateFragment.refresh()));
        }
        if (lastDownloadTempletId >= 0) {
            TempletLoader.uploadDownloadTemplets(TempletLoader.TYPE_UPLOAD, lastDownloadTempletId, () -> runOnUiThread(() -> mDownloadTemplateFragment.refresh()));
        }
    }

    private void checkUploadFailTemplets() {
        // A missing completion flag reads as false, so the re-upload runs unless true was stored.
        if (!mSharedPreferences.getBoolean("uploadUserTempletsComplete", false)) {
            TempletLoader.reUploadFailUserTemplet(TempletLoader.TYPE_RE_UPLOAD, () -> runOnUiThread(() -> mUserTemplateFragment.refresh()));
        }
        if (!mSharedPreferences.getBoolean("uploadDownloadTempletsComplete", false)) {
            TempletLoader.reUploadFailDownloadTemplet(TempletLoader.TYPE_RE_UPLOAD, () -> runOnUiThread(() -> mDownloadTemplateFragment.refresh()));
        }
    }

    @Override
    protected void initToolBar() {
        // mToolbar and mIvLeftIcon are inherited fields. A layout without a toolbar leaves both
        // unset and no back listener is attached.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mIvLeftIcon = mToolbar.findViewById(R.id.iv_back);
        // The back icon goes through onBackPressed, so it closes an open search overlay before it
        // leaves the screen.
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
        // Returning false leaves the touch to the EditText, which still takes focus and places the
        // cursor. The listener runs for each touch event and commits the replace each time, but it
        // creates the hotword fragment only once.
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
                // Nothing is emitted. Subscribing on the IO scheduler only runs the insert off the
                // main thread, and the search goes on without waiting for it.
                Observable.create((ObservableOnSubscribe<Integer>) emitter -> AppDatabase
                        .getInstance(getApplicationContext())
                        .searchHistoryDao()
                        .insert(searchHistoryDo))
                        .subscribeOn(Schedulers.io()).subscribe();
                // mFragmentHotword exists only once the touch listener has created it.
                if (mFragmentHotword != null) {
                    mFragmentHotword.search(searchHistoryDo);
                }
                // Posted, so focus clears after this editor action has been handled.
                mEtSearch.post(() -> mEtSearch.clearFocus());
                showResult(s);
            }
            // Returning false leaves the default IME handling in place.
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
                // This also fires for the setText calls in showResult and onBackPressed, so
                // associations follow text set in code. Before the first touch there is no hotword
                // fragment, and typing does nothing here.
                if (s != null && mFragmentHotword != null) {
                    mFragmentHotword.showAssociation(s.toString());
                }
            }
        });
    }

    private void initFragment() {
        mUserTemplateFragment = new TemplateFragment(2);
        mDownloadTemplateFragment = new TemplateFragment(1);

        mFragments.add(mUserTemplateFragment);
        mFragments.add(mDownloadTemplateFragment);
        mFragments.add(new CloudFragment());
        // getPageTitle indexes this array by page position, so it needs at least as many entries
        // as mFragments, which is three.
        mTitles = getResources().getStringArray(R.array.templets_title);
        // With this behavior only the visible page is resumed, and the others stop at STARTED.
        mVpTemplet.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After recreation this returns the restored fragment, not the one from getItem.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Storing the returned instance keeps mFragments and the two page fields on the
                // fragment that is actually attached. The casts rely on pages 0 and 1 being
                // TemplateFragment.
                mFragments.set(position, fragment);
                if (position == 0) {
                    mUserTemplateFragment = (TemplateFragment) fragment;
                } else if (position == 1) {
                    mDownloadTemplateFragment = (TemplateFragment) fragment;
                }
                return fragment;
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
        // The tabs are built from the adapter's count and page titles.
        mTlTile.setupWithViewPager(mVpTemplet);
    }

    /**
     * Puts the query in the box, hides the keyboard, then shows the result overlay and runs the
     * search. The same ResultFragment is reused across searches until onBackPressed drops it.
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
        mCurrentFragment = fragment;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment fl_container held, so only one overlay is attached at
        // a time.
        fragmentTransaction.replace(R.id.fl_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // With no overlay open, back falls through to the default handling.
        if (mCurrentFragment == null) {
            super.onBackPressed();
            return;
        }
        if (mCurrentFragment instanceof HotwordFragment) {
            // From hotwords, back returns to the last results if there are any; otherwise it
            // closes the overlay.
            if (mFragmentResult != null) {
                mEtSearch.clearFocus();
                showFragment(mFragmentResult);
            } else {
                mEtSearch.clearFocus();
                mFlContainer.setVisibility(View.GONE);
                mCurrentFragment = null;
            }
        } else if (mCurrentFragment instanceof ResultFragment) {
            // Closing the results hides the container, clears its views and the search text, and
            // drops mFragmentResult. The next search then creates a new one, and a later back from
            // hotwords closes the overlay instead of returning here.
            mFlContainer.setVisibility(View.GONE);
            ((ViewGroup) findViewById(R.id.fl_container)).removeAllViews();

            mEtSearch.setText(null);
            mFragmentResult = null;
            mCurrentFragment = null;
        }
    }
}
