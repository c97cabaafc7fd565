/*
 * Lets the user pick industries from a list fetched over the network and stores the choice in a
 * local Room table, replacing any earlier rows. The mGuide flag, read from the launching intent,
 * marks the first-run flow. In that flow it changes the button label, sends back presses and empty
 * confirms through a warning dialog, and after saving opens the offline or online home screen
 * depending on whether a token is set. After the list loads, previously saved industries are read
 * on the io scheduler and applied to the adapter as its selection. A failed request shows a retry
 * area; clicking it spins an icon and repeats the request, and success stops the spin.
 */
package com.project.aimotech.phomemom110.setting.industry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.dao.UserIndustryDao;
import com.project.aimotech.phomemom110.db.table.UserIndustryDo;
import com.project.aimotech.phomemom110.resource.templet.HomeActivity;
import com.project.aimotech.phomemom110.resource.templet.OfflineHomeActivity;
import com.project.aimotech.phomemom110.setting.industry.adpter.IndustryAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SelectIndustryActivity extends StateActivity {

    private LinearLayout mLlTipContainer;
    private RecyclerView mRvIndustry;
    private Button mBtnNext;

    /*首次启动,显示下一步*/
    private boolean mGuide;

    private IndustryAdapter mAdapterIndustry;

    /**
     * Created in onCreate before the first request and reused by each retry.
     */
    private ResourceApi mApiResource;

    /**
     * Built on each failure and cancelled when a later request succeeds or fails.
     */
    private Animation refreshAnimation;//刷新动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_select_industry_activity);
        initToolBar();
        // initData must run before the mGuide check below, because mGuide stays false until it
        // reads the intent extra.
        initData();

        mRvIndustry = findViewById(R.id.rv_industry);
        mBtnNext = findViewById(R.id.btn_next);
        if (!mGuide) {//非首次使用显示完成
            mBtnNext.setText(R.string.complete);
        }

        mLlTipContainer = findViewById(R.id.ll_tip_container);

        mRvIndustry.setLayoutManager(new LinearLayoutManager(this));
        mApiResource = new ResourceApi();
        getIndustryList();

    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        mTvTitle.setText(R.string.select_industry);
    }

    private void initData() {
        mGuide = getIntent().getBooleanExtra("Guide", false);
    }

    /**
     * 确认
     */
    public void confirm(View view) {
        // Nothing happens until the industry list has loaded and created the adapter.
        if (mAdapterIndustry == null) return;
        List<Industry> checkedList = mAdapterIndustry.getSelectedList();
        //首次使用且未选择行业时弹出提醒,否则直接保存
        if (mGuide && (checkedList == null || checkedList.size() <= 0)) {
            // The positive button skips saving, so the first-run flow moves on to a home screen
            // with the stored industries left unchanged.
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.tip);
            dialog.setMessage(R.string.tip_user_industry_none);
            dialog.setNegative(R.string.think_again);
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    dialog.dismiss();
                }

                @Override
                public void onPositive() {
                    // The home screen class depends on the interceptor's token: an empty token
                    // leads to the offline home.
                    if (mGuide) {
                        startActivity(new Intent(getApplicationContext(),/*判断登录状态*/
                                TextUtils.isEmpty(UniRequestInterceptor.token) ? OfflineHomeActivity.class : HomeActivity.class));

                    }
                    finish();
                }
            });
            dialog.show();
        } else {
            // Runs on the io thread. It clears the "Templet" first-launch flag, then replaces the
            // stored industries.
            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                SharedPreferences preferences = LibraryKit.getContext().getSharedPreferences("FirstLauncher", MODE_PRIVATE);
                // commit writes synchronously, and this block runs off the main thread.
                preferences.edit().putBoolean("Templet", false).commit();
                //用户行业
                UserIndustryDao industryDao = AppDatabase.getInstance(this).userIndustryDao();
                // All rows are removed before inserting, so the table ends up holding only the
                // current selection, or nothing when the selection is empty.
                industryDao.deleteAll();
                List<UserIndustryDo> userIndustrys = new ArrayList<>();
                for (Industry industry : checkedList) {
                    userIndustrys.add(new UserIndustryDo(industry.id, industry.name));
                }

                industryDao.insertAll(userIndustrys);
                // Only the first-run flow moves on to a home screen; otherwise the activity simply
                // closes.
                if (mGuide) {
                    startActivity(new Intent(this,/*判断登录状态*/
                            TextUtils.isEmpty(UniRequestInterceptor.token) ? OfflineHomeActivity.class : HomeActivity.class));
                }
                finish();

            }).subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * 请求行业列表
     */
    private void getIndustryList() {
        mApiResource.getIndustryList(new ApiCallback<List<Industry>>() {

            @Override
            public void onSuccess(List<Industry> datas) {
                // Hides the retry area and restores the button only if an earlier failure had
                // shown them.
                if (mLlTipContainer.getVisibility() == View.VISIBLE) {
                    mLlTipContainer.setVisibility(View.GONE);
                    mBtnNext.setVisibility(View.VISIBLE);
                }
                if(refreshAnimation!=null) refreshAnimation.cancel();

                // Each success replaces any previous adapter, and the saved selection is then
                // loaded into the new one.
                mAdapterIndustry = new IndustryAdapter(SelectIndustryActivity.this, datas);
                mRvIndustry.setAdapter(mAdapterIndustry);
                getSelectedList();
            }

            @Override
            public void onFailed(int errorCode) {
                // Both failure paths share onError and the same network-error toast.
                SelectIndustryActivity.this.onError();
                Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onException(Throwable throwable) {
                SelectIndustryActivity.this.onError();
                Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();

            }

        });
    }

    private void getSelectedList() {
        UserIndustryDao industryDao = AppDatabase.getInstance(this).userIndustryDao();
        industryDao.getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // With nothing saved the adapter keeps its default selection; read errors are
                    // ignored.
                    if (list.size() == 0) return;
                    mAdapterIndustry.setSelectedList(list);
                }, throwable -> {
                });

    }

    private void onError() {

        // Stops any running spin before the animation object is replaced, so the old one is not
        // left running.
        if(refreshAnimation!=null) refreshAnimation.cancel();
        mLlTipContainer.setVisibility(View.VISIBLE);
        mBtnNext.setVisibility(View.GONE);

        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator(); // 恒速运动
        refreshAnimation.setInterpolator(lin);
        refreshAnimation.setDuration(2000); // 一次旋转所需的时间
        refreshAnimation.setRepeatCount(Animation.INFINITE); // 重复次数
        refreshAnimation.setFillAfter(true); // 动画结束后保持状态
        refreshAnimation.setStartOffset(10); // 执行前的等待时间
        ImageView view = findViewById(R.id.iv_refresh);
        // Each failure reassigns this listener; a click starts the spin and requests again, and
        // the spin runs until onSuccess or the next onError cancels it.
        findViewById(R.id.ll_refresh).setOnClickListener(v -> {
            view.startAnimation(refreshAnimation);
            getIndustryList();
        });

    }

    @Override
    public void onBackPressed() {
        // On first run, back asks for confirmation through the same dialog as an empty confirm,
        // and confirming opens a home screen without saving.
        if(mGuide){

            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.tip);
            dialog.setMessage(R.string.tip_user_industry_none);
            dialog.setNegative(R.string.think_again);
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    dialog.dismiss();
                }

                @Override
                public void onPositive() {
                    if (mGuide) {
                        startActivity(new Intent(getApplicationContext(),/*判断登录状态*/
                                TextUtils.isEmpty(UniRequestInterceptor.token) ? OfflineHomeActivity.class : HomeActivity.class));

                    }
                    finish();
                }
            });
            dialog.show();
        }else{
            // Outside the first-run flow, back behaves normally.
            super.onBackPressed();
        }
    }
}
