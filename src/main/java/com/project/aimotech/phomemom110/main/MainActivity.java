/*
 * Runs the app's main screen: a two-page ViewPager holding a home fragment and a settings
 * fragment, a radio-button tab bar, two toolbars swapped by page, and icons that show the printer
 * connection state. onCreate restores the last chosen printer model from SharedPreferences,
 * registers a PrinterKit connection listener and opens a notice dialog. Closing that notice starts
 * a chain in which an ad banner may be fetched and shown, capped per day by hour of day. The chain
 * ends in showProductList, which opens the printer model list on first launch and otherwise starts
 * the home guide. Picking a model saves it, sets PrinterInfo.serial and, for D30, replaces this
 * screen with the D30 one.
 */
package com.project.aimotech.phomemom110.main;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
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
import com.project.aimotech.basiclib.http.api.device.DeviceApi;
import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.http.api.resource.dto.App;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.AdBannerDialog;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.basicres.dialog.NormalAlertDialog;
import com.project.aimotech.basicres.dialog.ProductionListDialog;
import com.project.aimotech.basicres.dialog.UpdateAppDialog;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.D30BannerWebViewActivity;
import com.project.aimotech.phomemom110.main.fragment.HomeFragment;
import com.project.aimotech.phomemom110.main.fragment.SettingFragment;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 程序主界面
 *
 */

public class MainActivity extends StateActivity {

    /**
     * Request code for the banner web page. onActivityResult treats any return with this code,
     * whatever the result code, as the end of the ad step and calls showProductList.
     */
    public static final  int CODE_WEB                    = 102;
    private              ViewPager mVpContent;
    private              RadioGroup mRgIndicator;
    /**
     * Hidden again on every onResume by hideMarket. The tab listener still maps it to page 1 if it
     * is checked.
     */
    public               RadioButton mRbMarket;
    /**
     * Fragments in page order: index 0 is the home fragment and index 1 the settings fragment. The
     * adapter, the page-change listener and the tab listener all rely on this order.
     */
    private              List<Fragment>                    mListFragment;
    private HomeFragment    mHomeFragment;
    private SettingFragment mSettingFragment;
    /**
     * Second toolbar, visible only while page 0 is selected. On any other page the activity's own
     * mToolbar is shown instead.
     */
    private Toolbar         mHomeFragmentToolbar;
    /**
     * Built on the first successful product fetch and reused afterwards. It stays null if the
     * fetch fails or returns an empty list, so the next tap fetches again.
     */
    private ProductionListDialog mProductionDialog;
    /**
     * Count of ad dialogs shown today, tagged with the day of month. getAdTimeFromSp loads it in
     * onCreate, adTimePeriod reads it, and showAdDialog increments and persists it.
     */
    private AdTimeInfo mAdTimeInfo;
    private ImageView     mIvConnectState;
    private ImageView     ivHomeToolbarConnectState;
    private DeviceApi     mDeviceApi;
    private Activity mContext = this;
    // 产品信息
    Production mSelectedProduction;
    /**
     * Preferences file "basic_info_sp", shared by the saved printer model, the first-launch flag,
     * the guide flag and the install-tip flags.
     */
    SharedPreferences mSp;

    // 下载deamon
    DownloadTask mDownloadTask;
    /**
     * Created in initNotification. The download listener posts progress through this manager.
     */
    NotificationManager manager;
    /**
     * The download listener keeps updating this same builder, so the title set in initNotification
     * stays on every progress update.
     */
    NotificationCompat.Builder builder;
    /**
     * Fixed id, so each progress update replaces one notification, and taskEnd and onDestroy can
     * cancel it.
     */
    private int mDownloadNotifyId = 3;
    /**
     * Channel id and name used only on API 26 and above, where notifications must belong to a
     * channel.
     */
    String channelID = "10001", channelName = "download";


    /**
     * Held in fields so the highlight and button click handlers can remove the overlay they belong
     * to. Each stays null until its guide is first built.
     */
    Controller settingGuideController = null;
    Controller homeGuideController = null;
    /**
     * Set only by the install-tip dialog buttons and never persisted, so a new activity instance
     * starts with it false again.
     */
    private boolean hasShowInstallTip = false;

    /**
     * MAC of the Q002 printer that onResume last saw connected. onDisconnected clears it, so after
     * any reconnect the MAC no longer matches and the tip check treats the printer as new.
     */
    private String currentDeviceMac = "";
    private ImageView ivPrinterImg;
    TextView tvPrinterName;

    /**
     * 更新连接状态
     * @param connectState
     */
    private void updateConnectState(Boolean connectState) {
        // The Boolean argument is unboxed here, so null would throw. Both connection icons take
        // the same selected state, keeping the two toolbars in step.
        mIvConnectState.setSelected(connectState);
        ivHomeToolbarConnectState.setSelected(connectState);
    }

    /**
     * Each handler does its view work inside runOnUiThread, so it runs on the main thread
     * whichever thread PrinterKit calls it from.
     */
    private PrinterKit.ConnectStateListener mConnectStateListener = new PrinterKit.ConnectStateListener() {
        @Override
        public void onConnected() {
            runOnUiThread(() -> {
                tvPrinterName.setText(PrinterKit.getModelName());
                ivPrinterImg.setImageResource(PrinterKit.getPrinterResourceId());
                // The dialog exists only after the model list has been fetched once. When it
                // exists, its selection is reset to the connected model and that model is saved as
                // the last choice.
                if (mProductionDialog != null) {
                    mProductionDialog.clearSelected();
                    mProductionDialog.setSelectByProductName(PrinterKit.getModelName());
                    saveProductToSp(mProductionDialog.getSelected());//保存打印机信息到sp
                }
                updateConnectState(true);
            });
        }

        @Override
        public void onDisconnected() {
            runOnUiThread(()->{
                updateConnectState(false);
                // Clearing the MAC makes the next onResume with a connected Q002 printer compare
                // against an empty string and show the tutorial again.
                currentDeviceMac = "";
            });
        }

        // Failed connections change nothing here: the icons keep their current state.
        @Override
        public void onConnectFailed() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mDeviceApi = new DeviceApi();

        mSp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", MODE_PRIVATE);
        // initToolBar must run before initView. It calls initHomeFragmentToolBar, which assigns
        // tvPrinterName and ivPrinterImg, and initView then fills both from the saved model.
        initToolBar();// 初始化Toolbar
        initView();
        // 获取上一次Ad弹频功能的今日弹出次数
        getAdTimeFromSp();
        // Builds the pages and tab wiring. It also creates mHomeFragment, which the guides and
        // showFirstGuideView use later.
        initContent();
        // Registered here and removed in onDestroy, so callbacks cannot reach views after the
        // activity is gone.
        PrinterKit.addConnectStateListener(mConnectStateListener);

        // The dialog opened here starts the ad and model-list chain. Nothing else in onCreate
        // waits for it.
        checkAppVersion();
    }

    /**
     * Shows a prompt only while "hasShowGuideView" is unset. Both buttons set the flag, so the
     * prompt appears at most once until the preferences are cleared. Only Enter goes on to the
     * settings-tab guide.
     */
    private void checkShowGuideView() {
        if (!mSp.getBoolean("hasShowGuideView", false)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.version_update_show_guid_tip);
            dialog.setPositive(R.string.enter);
            dialog.setNegative(R.string.skip);
            dialog.setNegativeTextColor("#999999");
            dialog.setTitleVisible(false);
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    mSp.edit().putBoolean("hasShowGuideView", true).apply();
                    dialog.dismiss();
                }

                @Override
                public void onPositive() {
                    showSettingFragmentGuideView();
                    mSp.edit().putBoolean("hasShowGuideView", true).apply();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 进入主界面后的第一次指引
     */
    private void showFirstGuideView() {
            // mHomeFragment is created in initContent, so this works only after onCreate has run.
            mHomeFragment.showFirstGuide();
    }

    /**
     * 在本界面展示设置界面（Fragment）的第一次指引
     */
    public void showSettingFragmentGuideView() {
        // Builds a one-page overlay that highlights the settings tab button and inflates
        // guide_go_to_setting. Blank areas are not cancelable, so the overlay closes only through
        // a click on the highlight or on btn_known. Both remove settingGuideController.
        HighlightOptions options;
        // 聚焦位置
        options = new HighlightOptions.Builder()
                // 不点击跳过（只点击聚焦区域才跳）
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    // Draws a white dashed frame, 2 dp wide with 20-px dashes and 20-px gaps, 10
                    // px outside the highlighted rectangle on each side. For a tab at (100, 50,
                    // 300, 150) the frame spans (90, 40, 310, 160).
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(ScreenUtil.dp2px(2));
                    paint.setColor(Color.parseColor("#ffffff"));
                    paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                    canvas
                            .drawRect(rectF.left-10,rectF.top-10,rectF.right+10,rectF.bottom+10,paint);
                })
                .setOnClickListener(view -> {
                    if (settingGuideController != null) {
                        settingGuideController.remove();
                    }
                })
                .build();

        // alwaysShow(true) asks the library to show the "gotoSetting" label on every call rather
        // than only the first time.
        settingGuideController = NewbieGuide.with(this)
                .setLabel("gotoSetting")
                .anchor(getWindow().getDecorView())
                .alwaysShow(true)
                .addGuidePage(
                        GuidePage.newInstance()
                                .setEverywhereCancelable(false)//所有空白区域是否可以点击
                                .addHighLightWithOptions(findViewById(R.id.rb_setting), options)
                                .setLayoutRes(R.layout.guide_go_to_setting, R.id.btn_known)
                                .setOnLayoutInflatedListener((view, controller) -> {
                                    // This button handler does the same as the highlight click, so
                                    // either target closes the overlay.
                                    view.findViewById(R.id.btn_known).setOnClickListener(view1 -> {
                                        if (settingGuideController != null) {
                                            settingGuideController.remove();
                                        }
                                    });

                                })
                )
                .build();

        settingGuideController.show();
    }

    /**
     * 在本界面展示主界面（Fragment）的第一次指引
     */
    public void showHomeFragmentGuideView() {
        // Uses the same dashed-frame highlight as the settings guide, here on the home tab. Both
        // the highlight and btn_next_step close the overlay, move to page 0 and call
        // HomeFragment.showGuide, so the guide continues inside the fragment.
        HighlightOptions options;
        // 聚焦位置
        options = new HighlightOptions.Builder()
                // 不点击跳过（只点击聚焦区域才跳）
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(ScreenUtil.dp2px(2));
                    paint.setColor(Color.parseColor("#ffffff"));
                    paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                    canvas
                            .drawRect(rectF.left-10,rectF.top-10,rectF.right+10,rectF.bottom+10,paint);
                })
                .setOnClickListener(view -> {
                    // Guarded on mHomeFragment because the next step runs inside it. If it is
                    // null, the click does nothing and the overlay stays open.
                    if (homeGuideController != null && mHomeFragment != null) {
                        homeGuideController.remove();
                        mVpContent.setCurrentItem(0);// 跳到第一页
                        mHomeFragment.showGuide();// 调用主界面（Fragment）的指引UI
                    }
                })
                .build();

        // Unlike the settings guide, alwaysShow is not set here, so the library's default handling
        // of the "gotoHome" label applies.
        homeGuideController = NewbieGuide.with(this)
                .setLabel("gotoHome")
                .anchor(getWindow().getDecorView())
                .addGuidePage(
                        GuidePage.newInstance()
                                .setEverywhereCancelable(false)//所有空白区域是否可以点击
                                .addHighLightWithOptions(findViewById(R.id.rb_home), options)
                                .setLayoutRes(R.layout.guide_go_to_home, R.id.btn_next_step)
                                .setOnLayoutInflatedListener((view, controller) -> {
                                    Button btnNextStep = view.findViewById(R.id.btn_next_step);
                                    btnNextStep.setOnClickListener(view1 -> {
                                        if (mHomeFragment != null) {
                                            controller.remove();
                                            mVpContent.setCurrentItem(0);// 跳到第一页
                                            mHomeFragment.showGuide();// 调用主界面（Fragment）的指引UI
                                        }
                                    });
                                })
                )
                .build();

        homeGuideController.show();
    }


    private void checkAppVersion() {
        // Shows the stop-update notice with a download button. Confirming opens the store listing
        // and dismisses the dialog. Only closing it calls adTimePeriod, so the ad and model-list
        // chain runs only on close.
        UpdateAppDialog dialog = new UpdateAppDialog(this);
        dialog.setBasicText(getString(R.string.notice), getString(R.string.stop_update_tip), getString(R.string.go_to_download))
                .addConfirmClickListener(new UpdateAppDialog.ConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent= new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.project.aimotech.printmaster"));
                        // setPackage limits the intent to the Play Store app. If that app is not
                        // installed, startActivity throws ActivityNotFoundException.
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                        // Only the dialog is dismissed on this path; adTimePeriod is not called.
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose() {
                        adTimePeriod();
                    }
                }).show();
    }

    private void initNotification() {
        // On API 26 and above, the channel is created and the builder is bound to its id. Older
        // versions use the builder without a channel.
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Vibration is turned off so each progress update, repeated at most once a second,
            // does not vibrate.
            channel.enableVibration(false);
            builder = new NotificationCompat.Builder(getApplicationContext(), channelID);
            manager.createNotificationChannel(channel);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(false)
                .setContentTitle("正在下载新版本");
        // Posts the notification once with the title only. The progress bar is set on the builder
        // afterwards and first appears with the first progress callback.
        manager.notify(mDownloadNotifyId, builder.build());
        // 设置进度最大值为100，初始进度为0
        builder.setProgress(100, 0, false);
    }

    /**
     * Starts the APK download for appInfo, shows it as a notification and hands a completed file
     * to installAPK. It calls initNotification first because the listener uses manager and builder
     * from the first callback.
     */
    private void downloadApk(App appInfo) {
        initNotification();
        // 保存的文件名字
        File mApkFile = FileManager.getApkFile(appInfo.getAppName());
        // Downloads into the target file's directory under its name, reporting progress at most
        // once per second. setPassIfAlreadyCompleted(false) makes the task download again even if
        // a finished file already exists.
        mDownloadTask = new DownloadTask.Builder(appInfo.getUrl(), mApkFile.getParentFile())
                .setFilename(mApkFile.getName())
                .setMinIntervalMillisCallbackProcess(1000)
                .setPassIfAlreadyCompleted(false)
                .build();
        // Tags the task with the app version id so the task carries the version it is fetching.
        mDownloadTask.setTag(appInfo.getAppVersionId());
        mDownloadTask.enqueue(new DownloadListener1() {
            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Converts the byte offset to whole percent: 5,000,000 of 20,000,000 bytes gives
                // 25. If totalLength is 0, the float division does not throw; the cast gives
                // Integer.MAX_VALUE for a positive offset and 0 for 0/0.
                builder.setProgress(100, (int) (currentOffset * 100.0f/ totalLength), false);
                manager.notify(mDownloadNotifyId, builder.build());
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // 完成后关闭通知栏
                manager.cancel(mDownloadNotifyId);
                // Only a completed download is installed. A cancelled one ends quietly. Any other
                // end cause shows a toast and resumes the ad flow, the same as closing the update
                // dialog.
                if (cause == EndCause.COMPLETED) {

                    // mApkFile is the file computed at the start of downloadApk, so the installer
                    // gets the path the task wrote to.
                    installAPK(mApkFile);
                }else if (cause != EndCause.CANCELED) {
                    ToastUtil.toastCenter(MainActivity.this, R.string.update_download_fail);
                    adTimePeriod();
                }
            }
        });
    }

    /**
     * Hands the downloaded APK to the system package installer through an ACTION_VIEW intent with
     * the APK MIME type.
     */
    private void installAPK(File mApkFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.project.aimotech.phomemom110.fileprovider", mApkFile);
        } else {
            uri = Uri.fromFile(mApkFile);
        }
        Intent installApkIntent = new Intent();
        installApkIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task. The read grant lets the installer open
        // the content URI.
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(installApkIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes both icons on every return to the screen, because the connection may have
        // changed in another activity.
        updateConnectState(PrinterInfo.isConnect);
        String mac = PrinterInfo.mac;
        // For a connected printer whose serial starts with "Q002", the tutorial is shown while
        // this instance has not yet recorded a tip click. After a click, it is shown only when the
        // MAC differs from the last one. Example: tip confirmed with printer A; returning with A
        // connected shows nothing, while switching to printer B shows it again.
        if (PrinterInfo.isConnect  && PrinterInfo.serial.startsWith("Q002")) {
            if (!hasShowInstallTip){
                showTutorial();
            }
            if (PrinterInfo.isConnect && !mac.equalsIgnoreCase(currentDeviceMac) && hasShowInstallTip) {
                showTutorial();
            }
            if (PrinterInfo.isConnect)
            currentDeviceMac = mac;

        }
        // Runs on every resume, so the market tab stays hidden whatever state it was left in.
        hideMarket();
    }
    // 初始化ToolBar
    @Override
    protected void initToolBar() {
        // Hides the left icon and adds a connection icon on the right. It also sets up the home
        // toolbar, whose views the rest of the activity uses.
        super.initToolBar();
        //隐藏左侧图标
        mIvLeftIcon.setVisibility(View.GONE);

        mIvConnectState = new ImageView(this);
        mIvConnectState.setImageResource(R.drawable.common_printer_state);
        // With Bluetooth on, the tap asks for fine location, and onPermissionsGranted opens the
        // printer list. With Bluetooth off, it asks the user to enable it, and onActivityResult
        // continues to the permission request on RESULT_OK.
        mIvConnectState.setOnClickListener(v -> {
            if (BluetoothKit.isBluetoothEnable()) {
                requestPermissions(PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permission_location);
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, RequestCode.REQUEST_CODE_BLUETOOTH);
            }
            // Logged on each tap of this icon only. The home-toolbar icon goes through the same
            // flow without logging.
            MobclickAgent.onEvent(this, "ac_home_clickBLEConnect");
        });
        addRightIcon(mIvConnectState);

        mTvTitle.setText(R.string.app_name);

        initHomeFragmentToolBar();

    }

    /**
     * 打开机型选择框
     */
    private void showProductionListDialog() {
        // Fetches all models with a loading dialog the first time, builds the dialog and shows it.
        // Later calls show the existing dialog with whatever selection it last had.
        if(mProductionDialog == null){
            mDeviceApi.getAllProductions(getLoadingDialog(), new ApiCallbackWithErrorMessage<List<Production>>() {
                @Override
                public void onSuccess(List<Production> productions) {
                    // An empty list leaves mProductionDialog null, so nothing is shown and the
                    // next call fetches again.
                    if (productions.isEmpty()) return;

                    // 如果没有链接状态下
                    String sn;
                    // Falls back to "M002" when no model has been saved, so that entry is
                    // preselected on a fresh install.
                    if (null != mSelectedProduction) {
                        sn = mSelectedProduction.getProductSn();
                    } else {
                        sn = "M002";
                    }

                    // Preselects by saved serial only when no printer is connected. When one is
                    // connected, the selection is made below by the connected model's name.
                    if(!PrinterInfo.isConnect && !TextUtils.isEmpty(sn)){
                        for (Production p:productions) {
                            if(sn.equals(p.getProductSn())){
                                p.setSelected(true);
                            }
                        }
                    }
                    mProductionDialog = new ProductionListDialog(MainActivity.this, productions);
                    // When a printer is connected, that model is selected and saved, overriding
                    // any earlier saved choice.
                    if (PrinterInfo.isConnect) {
                        mProductionDialog.setSelectByProductName(PrinterKit.getModelName());
                        saveProductToSp(mProductionDialog.getSelected());//保存打印机信息到sp
                    }
                    mProductionDialog.setCanceledOnTouchOutside(true);

                    // Handles a tap on a model. D30 leaves for its own screen. Another model
                    // replaces a connected printer only if the name differs. Without a connection,
                    // the model is just recorded and the first guide starts.
                    mProductionDialog.setOnProductionClickListener(production -> {
                        // Choosing D30 drops any current connection, saves the choice, sets the
                        // serial and replaces this activity with the "/D30/MainActivity" route.
                        if (production.getProductName().equals("D30")) {
                            if(PrinterInfo.isConnect){
                                PrinterKit.disconnect();
                                PrinterInfo.disconnected();
                            }
                            saveProductToSp(production);
                            String serial = "";
                            if(!TextUtils.isEmpty(production.getProductSn())){
                                serial = production.getProductSn();
                            }
                            PrinterInfo.serial=serial;
                            ARouter.getInstance().build("/D30/MainActivity").navigation();
                            // The return skips mProductionDialog.dismiss because the activity is
                            // finishing.
                            finish();
                            return;
                        } else {
                            // While connected, choosing the connected model only dismisses the
                            // dialog. Choosing another disconnects and records the new model, and
                            // the user must then connect again.
                            if(PrinterInfo.isConnect){
                                if(null != production && !production.getProductName().equals(PrinterKit.getModelName())){
                                    PrinterKit.disconnect();
                                    PrinterInfo.disconnected();
                                    tvPrinterName.setText(production.getProductName());
                                    GlideUtil.loadFromUrl(production.getProductIconUrl(), ivPrinterImg);
                                    saveProductToSp(production);
                                    String serial = "";
                                    if(!TextUtils.isEmpty(production.getProductSn())){
                                        serial = production.getProductSn();
                                    }
                                    PrinterInfo.serial=serial;
                                }
                            }else {
                                // Without a connection, the choice updates the toolbar, is saved,
                                // sets PrinterInfo.serial and starts the home guide. A missing
                                // serial becomes an empty string.
                                tvPrinterName.setText(production.getProductName());
                                GlideUtil.loadFromUrl(production.getProductIconUrl(), ivPrinterImg);
                                saveProductToSp(production);
                                String serial = "";
                                if(!TextUtils.isEmpty(production.getProductSn())){
                                    serial = production.getProductSn();
                                }
                                PrinterInfo.serial=serial;
                                showFirstGuideView();
                            }
                        }
                        // Reached by every non-D30 choice, including a tap on the already
                        // connected model.
                        mProductionDialog.dismiss();
                    });
                    mProductionDialog.setCanceledOnTouchOutside(true);
                    mProductionDialog.show();
                }

                @Override
                public void onFailed(int code, String message) {
                    // Shows the server message as a toast. mProductionDialog stays null, so the
                    // next tap retries.
                    ToastUtil.toastCenter(MainActivity.this, message);
                }

                @Override
                public void onException(Throwable throwable) {
                    // Exceptions are only printed; the user sees no message.
                    throwable.printStackTrace();
                }
            });
        }
        else{
            // Reuses the existing dialog without refetching, so changes on the server are not seen
            // until the activity is recreated.
            mProductionDialog.show();
        }
    }

    /**
     * 保存最近选择的机型
     * @param productionDialog
     */
    private void saveProductToSp(Production productionDialog){
        // Stores the chosen model under two keys: its serial alone and the whole object as JSON.
        // initView later reads the JSON back. A null model is ignored.
        if(null == productionDialog){
            return;
        }
        if(null == mSp){
            // Reloads the preferences if mSp is not yet set, so the save still works when called
            // before onCreate assigns it.
            mSp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("selectedPrinterSN", productionDialog.getProductSn());
        editor.putString("selectedPrinterInfo", new Gson().toJson(productionDialog));
        editor.apply();
    }

    private void initHomeFragmentToolBar() {
        // Looks up the home toolbar views. tvPrinterName and ivPrinterImg must be set here before
        // initView and the connection listener write to them.
        mHomeFragmentToolbar = findViewById(R.id.toolbar_home_fragment);
        TextView TVHomeTitle = mHomeFragmentToolbar.findViewById(R.id.tv_toolbar_home);
        tvPrinterName = mHomeFragmentToolbar.findViewById(R.id.tv_printer_name);
        ivPrinterImg = mHomeFragmentToolbar.findViewById(R.id.iv_printer);
        ivHomeToolbarConnectState = mHomeFragmentToolbar.findViewById(R.id.iv_connect_state);
        ViewGroup vgProduction = mHomeFragmentToolbar.findViewById(R.id.vg_production);
        TVHomeTitle.setText(R.string.app_name);


        // Tapping the model area opens the model list.
        vgProduction.setOnClickListener(v-> showProductionListDialog());
        ivHomeToolbarConnectState.setImageResource(R.drawable.common_printer_state);
        // Same Bluetooth and permission flow as the activity toolbar icon.
        ivHomeToolbarConnectState.setOnClickListener(view -> {

            if (BluetoothKit.isBluetoothEnable()) {
                requestPermissions(PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permission_location);
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, RequestCode.REQUEST_CODE_BLUETOOTH);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the user has enabled Bluetooth, the flow continues to the location permission
        // request and then to the printer list.
        if (requestCode == RequestCode.REQUEST_CODE_BLUETOOTH && resultCode == RESULT_OK) {
            requestPermissions(PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permission_location);
        }

        // Returning from the banner page, whatever its result, continues the chain that closing
        // the ad dialog would have run.
        if (requestCode == CODE_WEB){
            showProductList();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops connection callbacks from touching this activity's views
        // after it is destroyed.
        PrinterKit.removeConnectStateListener(mConnectStateListener);
        if(null != mDownloadTask){
            // A cancelled task ends with EndCause.CANCELED, which taskEnd skips, so no toast or ad
            // flow starts while destroying.
            mDownloadTask.cancel();
        }
        if(null !=manager){
            manager.cancel(mDownloadNotifyId);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Opens the printer list with "Request_Connect" set to true. Location is the only
        // permission requested in this class.
        Intent connectIntent = new Intent(MainActivity.this, PrinterListActivity.class);
        connectIntent.putExtra("Request_Connect", true);
        startActivity(connectIntent);
    }


    // 初始化控件
    private void initView() {
        mVpContent = (ViewPager) findViewById(R.id.vp_content);
        mRgIndicator = (RadioGroup) findViewById(R.id.rg_indicator);
        mRbMarket    = (RadioButton) findViewById(R.id.rb_market);

        // A local copy that hides the mSp field and reads the same "basic_info_sp" file.
        SharedPreferences mSp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", MODE_PRIVATE);
        String selectedPrinterInfo = mSp.getString("selectedPrinterInfo", "");
        if (!TextUtils.isEmpty(selectedPrinterInfo)) {
            Gson gson = new Gson();
            // Restores the model saved as JSON by saveProductToSp and shows its icon and name in
            // the home toolbar.
            mSelectedProduction = gson.fromJson(selectedPrinterInfo, Production.class);
            GlideUtil.loadFromUrl(mSelectedProduction.getProductIconUrl(), ivPrinterImg);
            tvPrinterName.setText(mSelectedProduction.getProductName());
        }

    }

    // 内容初始化  -内容区域ViewPager初始化
    private void initContent() {
        // 初始化选项卡对应的Fragment
        mHomeFragment    = new HomeFragment();
        mSettingFragment = new SettingFragment();

        // The order here fixes the page indexes: home is 0 and settings is 1.
        mListFragment = new ArrayList<>();
        mListFragment.add(mHomeFragment);
        mListFragment.add(mSettingFragment);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
        // RESUMED; the other stays at STARTED at most.
        mVpContent.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the same instances every time, so mHomeFragment is the fragment the
                // adapter displays.
                return mListFragment.get(position);
            }

            @Override
            public int getCount() {
                return mListFragment.size();
            }
        });

        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRgIndicator.getChildAt(position)).setChecked(true);

                // Page 0 uses the home toolbar and hides the activity toolbar. Every other page
                // uses the activity toolbar, titled with the profile string.
                if(position == 0){
                    setTitle(getResources().getString(R.string.app_name));
                    mToolbar.setVisibility(View.GONE);
                    mHomeFragmentToolbar.setVisibility(View.VISIBLE);
                }else{
                    setTitle(getResources().getString(R.string.profile));
                    mToolbar.setVisibility(View.VISIBLE);
                    mHomeFragmentToolbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 设置选项卡监听事件
        mRgIndicator.setOnCheckedChangeListener((group, checkedId) -> {
            // Jumps without a smooth scroll. Both the market and settings tabs go to page 1, the
            // settings fragment. Only the market tab logs an analytics event.
            switch (checkedId) {
                case R.id.rb_home:
                    // 这个地方转化两次,如果你想平滑过渡可以更改这个的false，改为true
                    mVpContent.setCurrentItem(0, false);
                    break;
                case R.id.rb_market:
                    mVpContent.setCurrentItem(1, false);
                    MobclickAgent.onEvent(MainActivity.this, "ac_home_clickShop");
                    break;
                case R.id.rb_setting:
                    mVpContent.setCurrentItem(1, false);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * 使用连接的设备信息来匹配生产列表dialog项选中状态,参考onConnected()
     */
    private void setConnectedProduct(){
        // Selects the connected model in the dialog, as onConnected does, and does nothing if the
        // dialog has not been built yet.
        if(null != mProductionDialog){
            mProductionDialog.setSelectByProductName(PrinterKit.getModelName());
        }
    }

    /**
     * 获取上一次Ad弹频功能的今日弹出次数
     */
    private void getAdTimeFromSp() {
        // Loads today's ad count from "SP_AD_TIME_JSON". It starts a fresh count of 0 when nothing
        // is stored, the JSON parses to null, or the stored day differs.
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("SP_AD_TIME_JSON", MODE_PRIVATE);
        String adTimeJson = sp.getString("SP_KEY_AD_TIME_JSON", "");
        // Calendar.DATE is the day of month, so only the day is compared. A count stored on the
        // 5th is reused on any later 5th if no ad was shown in between.
        int currentTime = Calendar.getInstance().get(Calendar.DATE);
        // Sp中没数据或者数据并非今天，更新数据
        if (adTimeJson.isEmpty()) {
            mAdTimeInfo = new AdTimeInfo();
            // 设置今天Calendar.DATE（日）
            mAdTimeInfo.setCurrentTime(currentTime);
            // 刚获取的数据 次数为0
            mAdTimeInfo.setNum(0);
            return;
        }
        Gson gson =new Gson();
        AdTimeInfo adTimeInfo = gson.fromJson(adTimeJson, AdTimeInfo.class);
        // Example: stored day 12 with count 2 and today the 12th keeps count 2; today the 13th
        // resets it to 0. The reset is not written back; only showAdDialog persists the count.
        if(null == adTimeInfo || adTimeInfo.getCurrentTime()!= currentTime){
            mAdTimeInfo = new AdTimeInfo();
            // 设置今天Calendar.DATE（日）
            mAdTimeInfo.setCurrentTime(currentTime);
            // 刚获取的数据 次数为0
            mAdTimeInfo.setNum(0);
        }
        else{
            mAdTimeInfo = adTimeInfo;
        }


    }

    /**
     * 获取AdTime数据，并且准备初始化
     */
    private void adTimePeriod(){
        // Takes the hour of day from 0 to 23 and applies a daily cap by period. Hours 0–12 allow 1
        // ad, 13–18 allow 200, and 19–23 allow 3. Example: at 20:00 with count 3 the cap is
        // reached, so the model list or guide follows directly. The same hour with count 2 fetches
        // a banner.
        int time = Integer.parseInt(new SimpleDateFormat("HH", Locale.getDefault()).format(new Date()));
        if (time >= 0 && time <= 12) {
            // 今日次数 < 1时,向后台获取广告信息
            if (null != mAdTimeInfo && mAdTimeInfo.getNum() < 1) {
                getAdInfoFromRemote();
            }
            // 否则,直接初始化首页
            else if (null != mAdTimeInfo) {
                showProductList();
            }
        }
        else if (time >= 13 && time <= 18) {
            // 今日次数 < 200时,向后台获取广告信息
            if (null != mAdTimeInfo && mAdTimeInfo.getNum() < 200) {
                getAdInfoFromRemote();
            }
            // 否则,直接初始化首页
            else if (null != mAdTimeInfo) {
                showProductList();
            }
        }
        else if (time >= 19 && time <= 23) {
            // 今日次数 < 3时,向后台获取广告信息
            if (null != mAdTimeInfo && mAdTimeInfo.getNum() < 3) {
                getAdInfoFromRemote();
            }
            // 否则,直接初始化首页
            else if (null != mAdTimeInfo) {
                showProductList();
            }
        }
    }

    /**
     * 展示广告弹框
     */
    private void showAdDialog(Drawable fromUrl, int closeBtnType) {
        // Returns if the activity is destroyed, because the banner image can arrive after the user
        // has left.
        if (isDestroyed()) return;
        AdBannerDialog dialog = new AdBannerDialog(this);
        dialog.setDrawable(fromUrl, closeBtnType).setCloseListener(new AdBannerDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing the banner continues to the model list or guide.
                showProductList();
            }

            @Override
            public void onBannerClick() {
                // A banner without a target URL cannot be opened, so the dialog stays. The web
                // page return then continues through onActivityResult with CODE_WEB.
                if (!bannerUrl.isEmpty()) {
                    Intent webIntent = new Intent(MainActivity.this, D30BannerWebViewActivity.class);
                    webIntent.putExtra("KEY_URL", bannerUrl);
                    startActivityForResult(webIntent, CODE_WEB);
                    dialog.dismiss();
                }
            }
        }).show();
        // Counts this display and saves the whole AdTimeInfo as JSON. The next launch on the same
        // day sees the higher count in adTimePeriod.
        if (null != mAdTimeInfo) {
            int num = mAdTimeInfo.getNum(); // 更新 icon弹出次数
            mAdTimeInfo.setNum(num+1);
            // 存入Sp中
            SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("SP_AD_TIME_JSON", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (null != editor) {
                Gson gson = new Gson();
                String adTimes = gson.toJson(mAdTimeInfo);
                editor.putString("SP_KEY_AD_TIME_JSON", adTimes);
                editor.apply();
            }
        }
    }

    /**
     * Last non-empty target URL taken from a banner response. It keeps its previous value when a
     * response has none.
     */
    private String bannerUrl = "";
    /**
     * 从远程接口获取数据,并且根据获取情况初始化首页
     */
    private void getAdInfoFromRemote(){
        // Requests the banner. An empty answer, a failure or an exception goes straight to
        // showProductList, so the chain still reaches the model list or guide.
        AdApi adApi = new AdApi();
        adApi.queryAllBanner("1", "0", new ApiCallback<BannerBean>() {
            @Override
            public void onSuccess(BannerBean bannerBean) {
                // 非空判断
                if (null == bannerBean || bannerBean.getBannerPicUrl().isEmpty() ) {
                    // Also covers an empty picture URL, since no image can be shown.
                    showProductList();
                }
                else {
                    String targetUrl = bannerBean.getBannerUrl();
                    if(targetUrl!=null && !targetUrl.isEmpty())
                        bannerUrl = targetUrl;
                    String url = concatImageUrl(bannerBean.getBannerPicUrl());
                    // Loads the image through GlideUtil.getImageSync, then shows the dialog on the
                    // main thread because dialogs need the UI thread.
                    GlideUtil.getImageSync(url, drawable -> runOnUiThread(()-> showAdDialog(drawable, bannerBean.getClosebtnType())));
                }
            }

            @Override
            public void onFailed(int i) {
                showProductList();
            }

            @Override
            public void onException(Throwable throwable) {
                showProductList();
            }
        });
    }

    /**
     * Appends a resize-to-fit query to the image URL. The width is the screen width minus the
     * pixel value ScreenUtil.dp2px returns for 100. Example: a 1080-px screen with dp2px(100) =
     * 300 gives "w_780".
     */
    private String concatImageUrl(String urlSrc) {
        int dp = ScreenUtil.dp2px(100);
        int screenWidth = ScreenUtil.getScreenWidth();
        return urlSrc + "?x-oss-process=image/resize,m_lfit,w_" + (screenWidth-dp);
    }

    /**
     * Shows the update log with an update-now button, which cannot be dismissed by closing when
     * appInfo.isForce() is true. Confirming starts downloadApk, and closing continues to
     * adTimePeriod.
     */
    private void showUpdateAppDialog(App appInfo) {
        UpdateAppDialog dialog = new UpdateAppDialog(this);
        dialog.setBasicText(getString(R.string.update_prompt), appInfo.getUpdateLog(), getString(R.string.update_now))
                .isForceUpdate(appInfo.isForce())
                .addConfirmClickListener(new UpdateAppDialog.ConfirmClickListener() {
                    @Override
                    public void onConfirm() {
                        ToastUtil.toastCenter(MainActivity.this, R.string.update_downloading);
                        downloadApk(appInfo);
                    }

                    @Override
                    public void onClose() {
                        adTimePeriod();
                    }
                }).show();
    }

    /**
     * 显示安装和连接教程
     */
    private void showTutorial(){
        // 加载过缓存,就是已经初始化过一次了
        if(!mSp.getBoolean("hasShowInstallTutorial", false)){
            // Until "hasShowInstallTutorial" is set, the full tutorial screen opens, but only with
            // a network connection; otherwise a toast asks the user to check it. Once the flag is
            // set, a short alert appears instead, unless the user chose not to be told again.
            if(isNetworkConnected()){
                Intent intent = new Intent(this, InstallTutorialActivity.class);
                startActivity(intent);
            }
            else{
                ToastUtil.toastCenter(this, R.string.check_internet);
            }
        }
        else {
            // 条件判断
            if(mSp.getBoolean("showInstallDialogTip", true)){
                // Both buttons set hasShowInstallTip for this instance. "No tip" also stores
                // showInstallDialogTip=false in "basic_info_sp", so the alert never appears again.
                NormalAlertDialog alertDialog = new NormalAlertDialog(this);
                // 设置监听事件
                alertDialog.setButtonListener(new NormalAlertDialog.ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        hasShowInstallTip = true;
                    }

                    @Override
                    public void onNoTip() {
                        hasShowInstallTip = true;
                        SharedPreferences.Editor spEditor = LibraryKit.getContext().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE).edit();
                        spEditor.putBoolean("showInstallDialogTip", false);
                        spEditor.apply();
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * 检查是否有网络
     * @return boolean
     */
    public  boolean isNetworkConnected() {
        // Returns true only when an active network exists and reports itself available. A missing
        // service or no active network gives false.
        boolean flag = false;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            // 获取网络连接管理的对象
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.isAvailable()) {
                flag = true;
            }
        }
        return flag;
    }

    private void showProductList() {
        // On the first call ever, opens the model list and clears the flag, so later calls start
        // the home guide instead. The flag is cleared even if the list fetch then fails.
        if(mSp.getBoolean("firstEnterMainActivity", true)) {
            showProductionListDialog();//首次进入欢迎页打开机型列表
            mSp.edit().putBoolean("firstEnterMainActivity", false).apply();
        }else{
            showFirstGuideView();
        }
    }

    private void hideMarket(){
        // Hides the market tab and its background image and paints the tab bar white.
        View IvRgBackground = findViewById(R.id.iv_rg_background);
        IvRgBackground.setVisibility(View.GONE);
        mRgIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        mRbMarket.setVisibility(View.GONE);
    }

    private void showMarket() {
        View IvRgBackground = findViewById(R.id.iv_rg_background);
        IvRgBackground.setVisibility(View.VISIBLE);
        // The reverse of hideMarket: the background image shows through a transparent tab bar.
        mRgIndicator.setBackgroundColor(0x00000000);
        mRbMarket.setVisibility(View.VISIBLE);
    }
}
