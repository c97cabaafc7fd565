/*
 * Hosts the label editor. It loads a saved label template into a LabelContentView, using a
 * per-user file when online and a shared file otherwise. It places the top and bottom bars around
 * the scaled label as the bottom panel opens and closes, and it handles column switching,
 * clearing, text history and confirming a label spec switch. Startup runs as a callback chain:
 * version check, then the update dialog or download, then the daily-limited ad banner, then the
 * once-only guide. A listener tracks the printer connection; it is registered in onCreate and
 * removed in onDestroy.
 */
package com.project.aimotech.phomemom110.d30.ui.editor;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.app.hubert.guide.util.ScreenUtils;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.http.api.ad.AdApi;
import com.project.aimotech.basiclib.http.api.ad.dto.AdTimeInfo;
import com.project.aimotech.basiclib.http.api.ad.dto.BannerBean;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.api.device.DeviceApi;
import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.App;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.AdBannerDialog;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.basicres.dialog.ProductionListDialog;
import com.project.aimotech.basicres.dialog.UpdateAppDialog;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.fragment.LabelPagerFragment;
import com.project.aimotech.phomemom110.d30.ui.editor.function.dialog.HistoryRecordDialogAction;
import com.project.aimotech.phomemom110.d30.ui.my.printer.D30PrinterListActivity;
import com.project.aimotech.phomemom110.d30.utils.TokenUtil;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.HistoryRecordBean;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Besides editing, the activity drives the startup chain. Any branch that does not show an update
 * or an ad ends in nextGuideStep.
 */
public class D30EditorActivity extends D30StateActivity {

    private FrameLayout editorLayout;
    private LabelContentView labelContentView;
    private AutoHeightLayout bottomPanelView;

    private TextView mTopBarView;
    private LinearLayout mBottomBarView;

    public static final String EXTRA_LABEL_MODEL = "labelModel";

    private ImageView columnView;
    private ImageView clearView;
    private ImageView timeBarView;

    private ViewGroup specLayout;
    private TextView mSwitchSpecView;
    private TextView mCloseSpecView;

    private Button mBtnConnectState;

    private View deviceView;

    /**
     * Collects the Rx subscriptions from getLocalModel and toggleTextRecord through addDisposable.
     * It is disposed in onDestroy, so their main-thread callbacks are not delivered to a destroyed
     * activity.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * These two fields hold a pending spec switch, set by switchLabelPager. They are cleared by
     * every path that hides specLayout; the confirm button clears only labelPager.
     */
    private LabelPager labelPager;
    private LabelPagerFragment.SwitchLabelPagerListener switchLabelPagerListener;

    /**
     * Opened lazily on "basic_info_sp" by saveProductToSp, getLocalModel and getUserInfo,
     * whichever runs first.
     */
    SharedPreferences mSp;

    private DeviceApi mDeviceApi;
    private UserInfo userInfo;

    private ProductionListDialog mProductionListDialog;

    private View mContentGuideView;
    /**
     * Opened lazily on the guide preference file by isShowGuide and setGuideState.
     */
    private SharedPreferences sp;
    /**
     * Stays empty until a banner arrives with a non-empty target URL. While it is empty, a banner
     * click does nothing.
     */
    private String bannerUrl = "";

    /**
     * Created during construction on the UI thread. The delayed reset in toastTextSizeTip
     * therefore runs on the main looper.
     */
    private Handler toastHandle = new Handler();

    private boolean isSingleColumn = true;
    /**
     * Cycles through 0, 1 and 2 on each columnView click. switchColumnsUi maps each value to an
     * icon and a layout.
     */
    private int columnType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_main);
        // The library update flag is reset while the first-run guide is still pending.
        // checkAppVersion sets it to true again when a network is available.
        if (isShowGuide()) {
            LibraryKit.setIsUpdate(false);
        }

        // Must run before checkAppVersion. Every branch of the version check ends in adTimePeriod,
        // which does nothing while mAdTimeInfo is null, and then neither the ad nor the guide
        // would appear.
        getAdTimeFromSp();
        initView();
        initListener();
        // Loads the last saved template. When online, the template is applied asynchronously after
        // views and listeners exist.
        getLocalModel();
        checkAppVersion();
        // Paired with the removal in onDestroy. Without the removal, the listener would keep
        // updating a destroyed activity's button.
        PrinterKit.addConnectStateListener(mConnectStateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending io-thread work so its results never reach the views of this instance.
        disposable.dispose();
        PrinterKit.removeConnectStateListener(mConnectStateListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras. A missing label
        // extra makes setLabelModel fall back to an empty LabelModel.
        setIntent(intent);
        LabelModel labelModel = (LabelModel) getIntent().getSerializableExtra(D30EditorActivity.EXTRA_LABEL_MODEL);
        setLabelModel(labelModel);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-syncs the button with the global connection flag each time the screen returns, for
        // example after the printer list screen. This covers changes that happened while the
        // activity was paused.
        if (PrinterInfo.isConnect) {
            mBtnConnectState.setText(getString(R.string.d30_device_connected));
            mBtnConnectState.setTextColor(Color.parseColor("#6CC8F5"));
        } else {
            mBtnConnectState.setText(getString(R.string.d30_device_disconnect));
            mBtnConnectState.setTextColor(getResources().getColor(R.color.d30_colorAccent));
        }
    }

    private void initView() {
        editorLayout = (FrameLayout) findViewById(R.id.editorLayout);
        mBtnConnectState = (Button) findViewById(R.id.btn_connect_state);
        bottomPanelView = (AutoHeightLayout) findViewById(R.id.bottomPanelView);
        deviceView = findViewById(R.id.vg_production);
        labelContentView = (LabelContentView) findViewById(R.id.labelContentView);
        // LabelContentView gets the panel so it can coordinate with it. The panel must be looked
        // up before this call.
        labelContentView.setBottomPanelView(bottomPanelView);

        mTopBarView = (TextView) findViewById(R.id.topBarView);
        mBottomBarView = (LinearLayout) findViewById(R.id.bottomBarView);
        columnView = (ImageView) findViewById(R.id.columnView);
        clearView = (ImageView) findViewById(R.id.clearView);
        timeBarView = (ImageView) findViewById(R.id.timeBarView);

        specLayout = findViewById(R.id.clearLayout);
        mCloseSpecView = findViewById(R.id.cancelBottomView);
        mSwitchSpecView = findViewById(R.id.switchSpecView);

        mContentGuideView = findViewById(R.id.contentGuideView);
    }

    private void initListener() {
        // Tapping the empty editor area closes the panel, unless the panel currently refuses
        // touch-to-hide.
        editorLayout.setOnClickListener((v) -> {
            if (!bottomPanelView.disAllowTouchHidePanel()) {
                hideEditorPanel();
            }
        });

        columnView.setOnClickListener((v) -> {
            // While the panel refuses touch-to-hide, the column tap is ignored entirely and
            // columnType does not change.
            if (bottomPanelView.disAllowTouchHidePanel()) {
                return;
            }
            columnType++;
            // Wraps after the last layout. From 2, the increment gives 3, which resets to 0.
            if (columnType > 2) {
                columnType = 0;
            }
            switchColumnsUi(columnType, true);
            MobclickAgent.onEvent(this, "D30_ac_layout_change");
        });

        clearView.setOnClickListener((v) -> {
            if (!bottomPanelView.disAllowTouchHidePanel()) {
                labelContentView.clearTextContent();
                MobclickAgent.onEvent(this, "D30_ac_text_clear");
            }
        });

        timeBarView.setOnClickListener((v) -> {
            if (!bottomPanelView.disAllowTouchHidePanel()) {
                toggleTextRecord();
            }
        });

        // Cancel discards the pending spec without applying it.
        mCloseSpecView.setOnClickListener((v) -> {
            specLayout.setVisibility(View.GONE);
            labelPager = null;
            switchLabelPagerListener = null;
        });

        // Confirm applies the pending pager to the content view first. It then tells the
        // fragment's listener the switch happened (true), so both sides agree on the new spec.
        mSwitchSpecView.setOnClickListener((v) -> {
            specLayout.setVisibility(View.GONE);
            if (labelPager != null) {
                labelContentView.updateLabelContentView(labelPager);
            }
            if (switchLabelPagerListener != null) {
                switchLabelPagerListener.changeLabelPager(true);
            }
            labelPager = null;
        });

        mBtnConnectState.setOnClickListener((v) -> {
            connectDevice();
        });

        deviceView.setOnClickListener(v -> {
            switchDevice();
        });

        // Waits 20 ms before positioning the top bar. This lets it read the panel's heights after
        // the visibility change instead of during it.
        bottomPanelView.setPanelChangeListener(visible -> new Handler().postDelayed(() -> {
            setTopBarFrame(labelContentView.isHorizontal(), visible);
        }, 20));
    }

    /**
     * A null model becomes an empty LabelModel, so callers may pass the raw intent extra. The
     * model's isLevel flag sets the panel's content direction.
     */
    private void setLabelModel(LabelModel labelModel) {
        if (labelModel == null) {
            labelModel = new LabelModel();
        }
        if (labelContentView != null) {
            labelContentView.addLabelModel(labelModel);
        }
        if (bottomPanelView != null) {
            bottomPanelView.setContentDirection(labelModel.isLevel());
        }
    }

    /**
     * With isSwitchColumn false, only the icon and the stored columnType change, which lets
     * callers sync the UI to the current layout without relayout. An unknown value keeps the old
     * icon but is still stored; a stored 5 becomes 6 on the next click and wraps to 0.
     */
    public void switchColumnsUi(int columnType, boolean isSwitchColumn) {
        switch (columnType) {
            case 0:
                columnView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.icon_one_cloum_grey));
                break;
            case 1:
                columnView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.d30_icon_two_cloum));
                break;
            case 2:
                columnView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.d30_icon_top_bottom_cloum));
                break;
            default:
                break;
        }

        if (isSwitchColumn) {
            switchColumn(columnType);
        }

        this.columnType = columnType;
    }

    public void switchColumn(int column) {
        labelContentView.switchColumn(column);
    }

    /**
     * Centers the label within the space left above the bottom panel, lifts the top bar 35dp above
     * it, and, when the panel is open, sets the bottom bar 40dp below the label's lower edge.
     * Example at 3x density: screen height 2000 minus 168 gives 1832. Base panel 500 leaves 1332.
     * A label height of 400 puts the top margin at 666-200-105=361.
     */
    public void setTopBarFrame(boolean isHorizontal, boolean isShowFuncView) {
        if (labelContentView != null) {
            int labelContentHeight = labelContentView.getScaleHeight();

            int topBarPaddingTop;
            int topBarTotalHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dp2px(56);
            // An open function panel uses the full content-area height. A closed panel uses only
            // the base panel height, leaving more room above it.
            int height = topBarTotalHeight - (isShowFuncView ? bottomPanelView.getContentAreaHeight() : bottomPanelView.getBasePanelHeight());
            if (isShowFuncView) {
                topBarPaddingTop = (int) (height * 1.0f / 2 - labelContentHeight * 1.0f / 2 - ScreenUtil.dp2px(35));

                // Example: content area 900 leaves height 932. With label 400, length is 266, so
                // the bottom margin is 266-120=146. This is the only branch that moves the bottom
                // bar.
                int length = (height - labelContentHeight) / 2;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBottomBarView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, length - ScreenUtil.dp2px(40));
                mBottomBarView.setLayoutParams(layoutParams);
            } else {
                if (isHorizontal) {
                    topBarPaddingTop = (int) (height * 1.0f / 2 - labelContentHeight * 1.0f / 2 - ScreenUtil.dp2px(35));
                } else {
                    // In vertical orientation the label is shown rotated, so its scaled width
                    // stands in for the height when centering.
                    int labelContentViewWidth = labelContentView.getVerticalScaleWidth();
                    topBarPaddingTop = (int) (height * 1.0f / 2 - labelContentViewWidth * 1.0f / 2 - ScreenUtil.dp2px(35));
                }
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopBarView.getLayoutParams();
            layoutParams.setMargins(ScreenUtil.dp2px(20), topBarPaddingTop, 0, 0);
            mTopBarView.setLayoutParams(layoutParams);
        }
    }

    public void switchTopAndBottomBarVisibility(boolean isHorizontal) {
        mBottomBarView.setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
    }

    public void setLabelName(String name) {
        mTopBarView.setText(name);
    }

    /**
     * Shows the confirm/cancel bar and stores what to apply. Nothing changes in the content view
     * until the confirm button is tapped.
     */
    public void switchLabelPager(LabelPager labelPager, LabelPagerFragment.SwitchLabelPagerListener switchLabelPagerListener) {
        specLayout.setVisibility(View.VISIBLE);
        this.labelPager = labelPager;
        this.switchLabelPagerListener = switchLabelPagerListener;
    }

    public LabelContentView getLabelContentView() {
        return labelContentView;
    }

    /**
     * Mirrors the state text and color set in onResume, so both paths show the same button state.
     */
    private PrinterKit.ConnectStateListener mConnectStateListener = new PrinterKit.ConnectStateListener() {
        @Override
        public void onConnected() {
            mBtnConnectState.setText(getString(R.string.d30_device_connected));
            mBtnConnectState.setTextColor(Color.parseColor("#6CC8F5"));
        }

        @Override
        public void onDisconnected() {
            mBtnConnectState.setText(getString(R.string.d30_device_disconnect));
            mBtnConnectState.setTextColor(getResources().getColor(R.color.d30_colorAccent));
        }

        @Override
        public void onConnectFailed() {
            ToastUtil.toastCenter(D30EditorActivity.this, R.string.connect_failed);
        }
    };

    /**
     * Stores the chosen product's serial and its full JSON in the shared basic info preferences. A
     * null product writes nothing.
     */
    private void saveProductToSp(Production production) {
        if (production == null) {
            return;
        }
        if (mSp == null) {
            mSp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", 0);
        }
        SharedPreferences.Editor edit = mSp.edit();
        edit.putString("selectedPrinterSN", production.getProductSn());
        edit.putString("selectedPrinterInfo", new Gson().toJson(production));
        edit.apply();
    }

    /**
     * When online, the stored user JSON is parsed on an io thread and the template file named by
     * the user's id is read. When offline, the shared "-2" template is read on the calling thread.
     * A missing file gives an empty model.
     */
    private void getLocalModel() {
        if (mSp == null) {
            mSp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", 0);
        }
        String userInfoJson = mSp.getString("userInfoJson", "");
        Gson gson = new Gson();
        if (TokenUtil.isOnline()) {
            addDisposable(Observable.just(userInfoJson).subscribeOn(Schedulers.io()).map(json -> {
                LabelModel labelModel = new LabelModel();
                UserInfo userInfo;
                try {
                    userInfo = gson.fromJson(json, UserInfo.class);
                } catch (Exception e) {
                    return labelModel;
                }
                File templateFile = FileManager.getD30PrintTemplateFile(String.valueOf(userInfo.getId()));
                if (templateFile.exists()) {
                    return gson.fromJson(readToString(templateFile), LabelModel.class);
                } else {
                    return labelModel;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(labelModel -> {
                // Gson returns null for empty file content, so null is replaced with an empty
                // model before applying.
                setLabelModel(labelModel == null ? new LabelModel() : labelModel);
            }));
        } else {
            LabelModel labelModel = new LabelModel();
            File templateFile = FileManager.getD30PrintTemplateFile("-2");
            // The offline path has no null guard of its own; setLabelModel replaces a null result
            // with an empty model.
            labelModel = templateFile.exists() ? gson.fromJson(readToString(templateFile), LabelModel.class) : labelModel;
            setLabelModel(labelModel);
        }
    }

    /**
     * Collects history records on an io thread and shows the picker on the main thread. An empty
     * list only shows a toast. Without a focused edit, nothing is shown. The analytics event is
     * logged at tap time, whatever the outcome.
     */
    private void toggleTextRecord() {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        addDisposable(Observable.just(1).subscribeOn(Schedulers.io()).map(it -> {
            if (labelContentView != null) {
                return labelContentView.getHistoryRecords();
            } else {
                return new ArrayList<HistoryRecordBean>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(records -> {
            loadingDialog.dismiss();
            if (records.isEmpty()) {
                ToastUtil.toastCenter(D30EditorActivity.this, R.string.d30_no_content);
                return;
            }
            if (labelContentView != null) {
                FixEditView currentFixEdit = labelContentView.getCurrentFixEdit();
                if (currentFixEdit != null) {
                    bottomPanelView.hideFuncView();
                    // The function panel is hidden first. The dialog opens 300 ms later, so it
                    // appears after the panel has closed.
                    new Handler().postDelayed(() -> new HistoryRecordDialogAction().show(D30EditorActivity.this, records, currentFixEdit), 300);
                }
            }
        }));
        MobclickAgent.onEvent(this, "D30_ac_text_histroy");
    }

    /**
     * Fetches the product list once and caches the dialog; later taps reuse it without a network
     * call. An empty or null list builds no dialog, so the next tap fetches again.
     */
    private void switchDevice() {
        if (mProductionListDialog == null) {
            if (mDeviceApi == null) {
                mDeviceApi = new DeviceApi();
            }
            mDeviceApi.getAllProductions(getLoadingDialog(), new ApiCallbackWithErrorMessage<List<Production>>() {
                @Override
                public void onSuccess(List<Production> data) {
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    mProductionListDialog = new ProductionListDialog(D30EditorActivity.this, data);
                    mProductionListDialog.setSelectByProductName("D30");
                    mProductionListDialog.setOnProductionClickListener(d -> {
                        mProductionListDialog.dismiss();
                        // Choosing the current D30 product just closes the dialog.
                        if ("D30".equals(d.getProductName())) {
                            return;
                        }
                        // Before leaving for another product's main screen, any open printer
                        // connection is closed and the global state is reset. The choice is then
                        // persisted and the serial is set, empty when missing.
                        if (PrinterInfo.isConnect) {
                            PrinterKit.disconnect();
                            PrinterInfo.disconnected();
                        }
                        saveProductToSp(d);
                        PrinterInfo.serial = (TextUtils.isEmpty(d.getProductSn())) ? "" : d.getProductSn();
                        ARouter.getInstance().build("/app/MainActivity").navigation();
                        finish();
                    });
                    mProductionListDialog.show();
                }

                @Override
                public void onFailed(int failed, String msg) {
                    ToastUtil.toastCenter(D30EditorActivity.this, msg);
                }

                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } else {
            mProductionListDialog.show();
        }
    }

    /**
     * Bluetooth must be on and fine location granted before the printer list opens. A missing
     * permission is requested, and the grant continues in onRequestPermissionsResult.
     */
    public void connectDevice() {
        if (BluetoothKit.isBluetoothEnable()) {
            if (ActivityCompat.checkSelfPermission(LibraryKit.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
            } else {
                startActivity(new Intent(D30EditorActivity.this, D30PrinterListActivity.class));
            }
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RequestCode.REQUEST_CODE_BLUETOOTH);
        }
    }

    public void addDisposable(Disposable disposable) {
        this.disposable.add(disposable);
    }

    /**
     * Reads the whole file into a buffer sized from file.length(), cast to int, and decodes it as
     * UTF-8. Callers pass the result straight to Gson.
     */
    private static String readToString(File file) {

        String encoding = "UTF-8";
        byte[] filecontent = new byte[(int) file.length()];

        try {
            FileInputStream in = new FileInputStream(file);
            in.read(filecontent);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            return new String(filecontent, encoding);
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + encoding);
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A denial, or an empty result array from a
        // cancelled request, leaves the user on this screen.
        if (requestCode == PERMISSION_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(D30EditorActivity.this, D30PrinterListActivity.class));
        }
    }

    /**
     * Builds a three-page guide: the connect button, the content area and the bottom tool panel.
     * The library is told to always show, so whether it appears only once is decided by the
     * preference flag that nextGuideStep checks.
     */
    private void showGuideView() {
        NewbieGuide.with(this).setLabel("D30").anchor(getWindow().getDecorView()).alwaysShow(true).addGuidePage(GuidePage.newInstance().setEverywhereCancelable(true).addHighLight(mBtnConnectState).setLayoutRes(R.layout.d30_guide_connect_printer).setOnLayoutInflatedListener((view, controller) -> {
            LinearLayout llPrinterConnectGuideDialog = (LinearLayout) view.findViewById(R.id.ll_printer_connect_guide_dialog);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llPrinterConnectGuideDialog.getLayoutParams();
            // Puts the first page's dialog below the status bar and the 56dp top bar, so it does
            // not cover the highlighted connect button.
            params.topMargin = statusBarHeight + ScreenUtil.dp2px(56);
            llPrinterConnectGuideDialog.setLayoutParams(params);
            TextView tvNextStep = (TextView) view.findViewById(R.id.tv_next_step);
            tvNextStep.setOnClickListener(view1 -> {
                // The "next" button removes the current page and shows page index 1, the
                // content-area page.
                controller.remove();
                controller.showPage(1);
            });
        })).addGuidePage(GuidePage.newInstance().setEverywhereCancelable(true).addHighLightWithOptions(mContentGuideView, new HighlightOptions.Builder().setRelativeGuide(new RelativeGuide(R.layout.d30_guide_editor, Gravity.BOTTOM)).build())).addGuidePage(GuidePage.newInstance().setEverywhereCancelable(true).addHighLightWithOptions(bottomPanelView, new HighlightOptions.Builder().setRelativeGuide(new RelativeGuide(R.layout.d30_guide_tools, Gravity.TOP)).build())).setOnGuideChangedListener(new OnGuideChangedListener() {
            @Override
            public void onShowed(Controller controller) {

            }

            @Override
            public void onRemoved(Controller controller) {
                // On removal, the content highlight view shrinks to zero size and the guide is
                // marked as done. isShowGuide then returns false and the guide never shows again.
                setContentGuideView(0, 0);
                setGuideState();
            }
        }).show();
    }

    private boolean showToast = false;

    /**
     * Allows at most one "content too long" toast per 2 seconds. Calls in between are dropped
     * until the delayed reset clears the flag.
     */
    public void toastTextSizeTip() {
        if (!showToast) {
            showToast = true;
            ToastUtil.toastCenter(D30EditorActivity.this, getString(R.string.d30_content_too_long));
            toastHandle.postDelayed(() -> showToast = false, 2000);
        }
    }

    /**
     * Resizes the highlight target only while the guide is still pending. After that, the view's
     * size is left alone.
     */
    public void setContentGuideView(int width, int height) {
        if (isShowGuide()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentGuideView.getLayoutParams();
            params.width = width;
            params.height = height;
            mContentGuideView.setLayoutParams(params);
        }
    }

    /**
     * Defaults to true, so a fresh install shows the guide until setGuideState writes false.
     */
    private boolean isShowGuide() {
        if (sp == null) {
            sp = LibraryKit.getContext().getSharedPreferences("SP_SHOW_D30_EDITOR_GUIDE", 0);
        }
        return sp.getBoolean("EXTRA_SHOW_D30_EDITOR_GUIDE", true);
    }

    private void setGuideState() {
        if (sp == null) {
            sp = LibraryKit.getContext().getSharedPreferences("SP_SHOW_D30_EDITOR_GUIDE", 0);
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor != null) {
            editor.putBoolean("EXTRA_SHOW_D30_EDITOR_GUIDE", false);
            editor.apply();
        }
    }

    public boolean isShowSwitchLabelSpec() {
        return specLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Besides closing the function panel, this also calls rotateView on the content and discards
     * any pending spec switch, like the cancel button.
     */
    public void hideEditorPanel() {
        bottomPanelView.hideFuncView();
        if (labelContentView != null) {
            labelContentView.rotateView();
        }
        specLayout.setVisibility(View.GONE);
        labelPager = null;
        switchLabelPagerListener = null;
    }

    public void hideSpecLayout() {
        specLayout.setVisibility(View.GONE);
        labelPager = null;
        switchLabelPagerListener = null;
    }

    /**
     * Caches the parsed user after the first successful parse. A parse exception returns a fresh
     * UserInfo without caching it, so the next call tries again.
     */
    public UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        }

        if (mSp == null) {
            mSp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", 0);
        }
        String userInfoJson = mSp.getString("userInfoJson", "");
        Gson gson = new Gson();
        try {
            userInfo = gson.fromJson(userInfoJson, UserInfo.class);
            return userInfo;
        } catch (Exception e) {
            return new UserInfo();
        }
    }

    /**
     * When offline, the update check is skipped and the chain goes straight to the ad step.
     * Otherwise an available update opens the update dialog, and every other outcome, including
     * failures, continues to adTimePeriod.
     */
    private void checkAppVersion() {
        if (!isNetworkConnected()) {
            adTimePeriod();
            return;
        }
        LibraryKit.setIsUpdate(true);
        new ResourceApi().getAppInfo(new ApiCallback<App>() {
            @Override
            public void onSuccess(App data) {
                if (data.isUpdate()) {
                    showUpdateAppDialog(data);
                } else {
                    adTimePeriod();
                }
            }

            @Override
            public void onFailed(int failed) {
                adTimePeriod();
            }

            @Override
            public void onException(Throwable throwable) {
                adTimePeriod();
            }
        });
    }

    String channelID = "10001";
    String channelName = "download";
    NotificationManager manager;
    NotificationCompat.Builder builder;
    private int mDownloadNotifyId = 3;

    /**
     * On Android O and above, a channel must exist before posting, so it is created with vibration
     * off. The first notification is posted before the progress range is set; the 0–100 range
     * applies to the updates from progress().
     */
    private void initNotification() {
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            builder = new NotificationCompat.Builder(getApplicationContext(), channelID);
            manager.createNotificationChannel(channel);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(false)
                .setContentTitle("\u6b63\u5728\u4e0b\u8f7d\u65b0\u7248\u672c");
        manager.notify(mDownloadNotifyId, builder.build());
        builder.setProgress(100, 0, false);
    }

    DownloadTask mDownloadTask;

    /**
     * The target file is split into its parent directory and file name for the download task.
     * Progress callbacks come at most once per second. An already completed file is downloaded
     * again instead of being passed.
     */
    private void downloadApk(App data) {
        // notification
        initNotification();
        File mApkFile = FileManager.getApkFile(data.getAppName());
        mDownloadTask = new DownloadTask.Builder(data.getUrl(), mApkFile.getParentFile()).setFilename(mApkFile.getName()).setMinIntervalMillisCallbackProcess(1000).setPassIfAlreadyCompleted(false).build();
        mDownloadTask.setTag(data.getAppVersionId());

        mDownloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(DownloadTask task, long offsetBytes, long totalBytes) {
                // Converts bytes to a percentage. For example, 2.5 MB of 10 MB gives 25.
                builder.setProgress(100, (int) (offsetBytes * 100.0f / totalBytes), false);
                manager.notify(mDownloadNotifyId, builder.build());
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                // The progress notification is removed whatever the end cause. Only a completed
                // download installs. Any other cause shows a toast and resumes the ad step, so
                // startup continues.
                manager.cancel(mDownloadNotifyId);
                if (cause == EndCause.COMPLETED) {
                    installAPK(mApkFile);
                } else {
                    ToastUtil.toastCenter(D30EditorActivity.this, R.string.update_download_fail);
                    adTimePeriod();
                }
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {

            }
        });
    }

    /**
     * From Android N, a content URI from the FileProvider authority, with a read grant, is needed
     * to hand the APK to the installer. Older versions use a plain file URI.
     */
    private void installAPK(File apkFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.project.aimotech.phomemom110.fileprovider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * The daily ad counter is keyed by day of month. If the stored day matches today, the count is
     * kept; otherwise it restarts at 0. Example: stored day 14 with count 2 keeps 2 on the 14th
     * and resets to 0 on the 15th.
     */
    private void getAdTimeFromSp() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("SP_AD_TIME_JSON", 0);
        String adTimeJson = sp.getString("SP_KEY_AD_TIME_JSON", "");
        int time = Calendar.getInstance().get(Calendar.DATE);

        if (!adTimeJson.isEmpty()) {
            Gson gson = new Gson();
            AdTimeInfo adTimeInfo = gson.fromJson(adTimeJson, AdTimeInfo.class);
            if (adTimeInfo != null && adTimeInfo.getCurrentTime() == time) {
                mAdTimeInfo = adTimeInfo;
            } else {
                mAdTimeInfo = new AdTimeInfo();
                mAdTimeInfo.setCurrentTime(time);
                mAdTimeInfo.setNum(0);
            }
        } else {
            mAdTimeInfo = new AdTimeInfo();
            mAdTimeInfo.setCurrentTime(time);
            mAdTimeInfo.setNum(0);
        }
    }

    private AdTimeInfo mAdTimeInfo;

    /**
     * Sets a cumulative daily cap by hour: 1 ad until 12:59, 2 until 18:59, 3 until midnight. Once
     * the cap is reached, the chain moves on to the guide. Example: one ad at 09:00 leaves the
     * count at 1, which is below 2 at 14:00, so another ad is fetched.
     */
    private void adTimePeriod() {
        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.getDefault());
        Date date = new Date();
        String currentTime = format.format(date);
        int time = Integer.parseInt(currentTime);
        if (time >= 0 && time <= 12) {
            if (mAdTimeInfo != null) {
                if (mAdTimeInfo.getNum() >= 1) {
                    nextGuideStep();
                } else {
                    getAdInfoFromRemote();
                }
            }
        } else if (time >= 13 && time <= 18) {
            if (mAdTimeInfo != null) {
                if (mAdTimeInfo.getNum() >= 2) {
                    nextGuideStep();
                } else {
                    getAdInfoFromRemote();
                }
            }
        } else if (time >= 19 && time <= 23) {
            if (mAdTimeInfo != null) {
                if (mAdTimeInfo.getNum() >= 3) {
                    nextGuideStep();
                } else {
                    getAdInfoFromRemote();
                }
            }
        }
    }

    /**
     * Closing the banner continues to the guide. Clicking a banner with a URL opens the web page
     * for a result, and onActivityResult continues from there. The show is counted and persisted
     * right away, before any interaction.
     */
    private void showAdDialog(Drawable drawable, int type) {
        AdBannerDialog dialog = new AdBannerDialog(D30EditorActivity.this);
        dialog.setDrawable(drawable, type).setCloseListener(new AdBannerDialog.OnCloseListener() {
            @Override
            public void onClose() {
                nextGuideStep();
            }

            @Override
            public void onBannerClick() {
                if (!bannerUrl.isEmpty()) {
                    Intent intent = new Intent(D30EditorActivity.this, D30BannerWebViewActivity.class);
                    intent.putExtra("KEY_URL", bannerUrl);
                    startActivityForResult(intent, CODE_WEB);
                    dialog.dismiss();
                    dialog.dismiss();
                }
            }
        }).show();
        if (mAdTimeInfo != null) {
            int currentNum = mAdTimeInfo.getNum();
            mAdTimeInfo.setNum(++currentNum);
            Gson gson = new Gson();
            String adTimeJson = gson.toJson(mAdTimeInfo);
            SharedPreferences.Editor edit = LibraryKit.getContext().getSharedPreferences("SP_AD_TIME_JSON", 0).edit();
            if (edit != null) {
                edit.putString("SP_KEY_AD_TIME_JSON", adTimeJson);
                edit.apply();
            }
        }
    }

    public static final int CODE_WEB = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the web page continues the chain. Returning by any route leads to
        // the guide step.
        if (requestCode == CODE_WEB) {
            nextGuideStep();
        }
    }

    /**
     * Each failure, and a banner without a picture, goes straight to nextGuideStep so the guide is
     * never blocked. bannerUrl is overwritten only by a non-empty URL.
     */
    private void getAdInfoFromRemote() {
        new AdApi().queryAllBanner("1", "1", new ApiCallback<BannerBean>() {
            @Override
            public void onSuccess(BannerBean data) {
                if (data == null || data.getBannerPicUrl().isEmpty()) {
                    nextGuideStep();
                } else {
                    String url = data.getBannerUrl();
                    if (url != null && !url.isEmpty()) {
                        bannerUrl = url;
                    }
                    // The image loads through GlideUtil, and showing the dialog is posted to the
                    // UI thread with runOnUiThread.
                    GlideUtil.getImageSync(concatImageUrl(data.getBannerPicUrl()), drawable -> runOnUiThread(() -> showAdDialog(drawable, data.getClosebtnType())));
                }
            }

            @Override
            public void onFailed(int failed) {
                nextGuideStep();
            }

            @Override
            public void onException(Throwable throwable) {
                nextGuideStep();
            }
        });
    }

    /**
     * Appends a resize query sized to the screen width minus 100dp. For example, width 1080 at 3x
     * density gives w_780.
     */
    private String concatImageUrl(String originUrl) {
        return originUrl + "?x-oss-process=image/resize,m_lfit,w_" + (ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(100));
    }

    /**
     * The server's force flag goes to the dialog. Confirming starts the download, and the chain
     * resumes only if that download fails. Closing goes on to the ad step.
     */
    private void showUpdateAppDialog(App data) {
        UpdateAppDialog dialog = new UpdateAppDialog(D30EditorActivity.this);
        dialog.setBasicText(getString(R.string.update_prompt), data.getUpdateLog(), getString(R.string.update_now)).isForceUpdate(data.isForce()).addConfirmClickListener(new UpdateAppDialog.ConfirmClickListener() {
            @Override
            public void onConfirm() {
                ToastUtil.toastCenter(D30EditorActivity.this, R.string.update_downloading);
                downloadApk(data);
            }

            @Override
            public void onClose() {
                adTimePeriod();
            }
        }).show();
    }

    /**
     * Last step of the startup chain. The guide shows if it is still pending; otherwise the
     * content highlight view is hidden.
     */
    private void nextGuideStep() {
        if (isShowGuide()) {
            showGuideView();
        } else {
            mContentGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when the connectivity service or the active network info is missing. Otherwise
     * it reports whether the active network is available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }
}
