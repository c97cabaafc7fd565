/*
 * Shows the details of one cloud or user template fetched by id, downloads its thumbnail and
 * template file, loads the template into an embedded editor layout, and offers share, edit and
 * print actions on it. Control starts in onCreate: initData reads the intent extras, initViews
 * wires the buttons, and loadData requests the details. On success, loadData fills the views and
 * chains downloadThumbAndTemplate, then downloadTemplate, a database insert and finally
 * initEditor, or showTemplate when editing. Printing goes from the Bluetooth enable request to the
 * location permission, requestPrint, the PrintActivity result and a PrintService run over mEditor.
 * mCurrentTemplet, mSign and mLabelProperty are shared across these steps.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.cloud;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.NetWorkUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.AlertDialog;
import com.project.aimotech.basicres.dialog.MessageDialog;
import com.project.aimotech.basicres.dialog.PrintDialog;
import com.project.aimotech.basicres.dialog.ShareTemplateDialog;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.editor.custom.QiScrollView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.db.table.TempletDo;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.project.aimotech.phomemom110.editor.PrintActivity;
import com.project.aimotech.phomemom110.editor.PrintService;
import com.project.aimotech.phomemom110.editor.loader.Saver;
import com.project.aimotech.phomemom110.editor.loader.TempletLoader;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;
import com.project.aimotech.printer.PrinterKit;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Relies on showLoading, hideLoading, initToolBar, mTvTitle, requestPermissions and
 * PERMISSION_LOCATION, which it uses but does not declare, so they come from StateActivity or
 * above.
 */
public class TemplateDetailActivity extends StateActivity {

    /**
     * Intent extra keys read in initData; a missing material id becomes 0, a missing sign becomes
     * SIGN_CLOUD and a missing share flag becomes false.
     */
    public static final String EXTRA_MATERIAL_ID = "material_id";
    public static final String EXTRA_SIGN = "sign";
    public static final String EXTRA_IS_FROM_SHARE = "isFromShare";

    /**
     * Request code for EditorActivity started by showTemplate; a RESULT_OK reply with this code
     * reloads the details unless the sign is SIGN_CLOUD.
     */
    public static final int REQUEST_EDITOR = 1;

    /**
     * Sign values passed to getTemplateDetail and generateTemplateTag; SIGN_USER also switches
     * file and share ids to userTemplateId and the editor type to 273.
     */
    public static final int SIGN_CLOUD = 1;
    public static final int SIGN_USER = 3;

    private static final int SHARE_CLOUD_TEMPLATE = 1;


    ImageView ivThumb;
    TextView tvTemplateName;
    TextView tvTemplateSize;
    TextView tvTemplateDirection;
    TextView tvSuitableMachine;
    TextView tvPaperType;
    TextView tvShare;
    TextView tvEdit;
    TextView tvPrint;

    /**
     * Editor that the downloaded template is loaded into; PrintService prints from it and Saver
     * records it after a print.
     */
    private EditorLayout mEditor;
    /**
     * Receives the template background, either a downloaded copy or the local path.
     */
    private QiScrollView mQslEditor;
    /**
     * Created lazily on the first share tap with the templet current at that moment, then reused
     * for later taps.
     */
    ShareTemplateDialog mShareDialog;
    private PrintDialog mPrintingDialog;

    private ResourceApi mResourceApi;
    /**
     * Stays null until loadData succeeds with a templet that has a template or thumbnail URL; the
     * share, edit and print handlers do nothing while it is null.
     */
    private Templet mCurrentTemplet;
    private ClipboardManager clipboard;

    private long mMaterialId = 0;
    /**
     * Filled by initEditor from the loaded template; its paperType and direction configure the
     * printer, and the whole object is passed to Saver.
     */
    private LabelProperty mLabelProperty = new LabelProperty();
    private int mSign = SIGN_CLOUD;
    /**
     * Sent to EditorActivity as editor_type; initData changes it to 273 when the sign is
     * SIGN_USER.
     */
    private int mCurrentTemplateType = 274;
    private boolean mIsFromShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);

        // 判断是否有网络
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtil.toastCenter(getApplicationContext(), getString(R.string.network_anomaly));
            finish();
        }

        // The order matters: initData must run before loadData, which uses mResourceApi,
        // mMaterialId and mSign. initViews must also run first, so the view fields exist when
        // onSuccess fills them.
        initToolBar();

        initData();
        initViews();
        loadData();
    }

    /**
     * Example: an intent carrying sign 3 sets mSign to SIGN_USER and mCurrentTemplateType to 273;
     * any other sign keeps the type at 274.
     */
    private void initData() {
        mResourceApi = new ResourceApi();
        mMaterialId = getIntent().getLongExtra(EXTRA_MATERIAL_ID, 0);
        mSign = getIntent().getIntExtra(EXTRA_SIGN, SIGN_CLOUD);
        mIsFromShare = getIntent().getBooleanExtra(EXTRA_IS_FROM_SHARE,false);

        if (mSign == SIGN_USER) {
            mCurrentTemplateType = 273;
        }
    }

    private void loadData() {
        // The loading indicator is not hidden on the success path here; the download and
        // editor-load callbacks hide it later.
        showLoading();
        mResourceApi.getTemplateDetail(mMaterialId, mSign, new ApiCallbackWithErrorMessage<Templet>() {
            @Override
            public void onSuccess(Templet templet) {
                // A null templet, or one with neither a template URL nor a thumbnail URL, leaves
                // the views and mCurrentTemplet unchanged.
                if (templet == null) {
                    return;
                }
                if (TextUtils.isEmpty(templet.templateUrl) && TextUtils.isEmpty(templet.thumbUrl)) {
                    return;
                }
                mCurrentTemplet = templet;
                GlideUtil.loadFromUrl(templet.thumbUrl, ivThumb);
                tvTemplateName.setText(templet.name);
                // Directions 1 (270°) and 2 (90°) are quarter turns, so width and height are shown
                // swapped. For example, width 40 and height 30 with direction "1" displays
                // "30mmX40mm", while direction "3" displays "40mmX30mm".
                if (getPrintDirection(templet.printDirection) == 1 || getPrintDirection(templet.printDirection) == 2) {
                    tvTemplateSize.setText(String.format("%smmX%smm", templet.height, templet.width));
                } else {
                    tvTemplateSize.setText(String.format("%smmX%smm", templet.width, templet.height));
                }
                tvTemplateDirection.setText(getPrintDirectionString(templet.printDirection));
                // Only paper type ids 0 to 3 are mapped; any other id leaves the paper type text
                // as set in the layout.
                switch (templet.paperTypeId) {
                    case 0: // 连续纸
                        tvPaperType.setText(R.string.continuous);
                        break;
                    case 1:  //定位纸
                        tvPaperType.setText(R.string.hole);
                        break;
                    case 2:  //间隙纸
                        tvPaperType.setText(R.string.intermittent);
                        break;
                    case 3:   //黑标纸
                        tvPaperType.setText(R.string.black);
                        break;
                }
                tvSuitableMachine.setText(templet.adaptationSns);
                // Records the download under the material id, as text, unless the server already
                // marks the templet as downloaded.
                saveCloudDownloadTemplate(mMaterialId + "");
                // Passing true makes a completed download load the template into the embedded
                // editor instead of opening EditorActivity.
                downloadThumbAndTemplate(mCurrentTemplet, true);
            }

            // A server failure or a thrown exception both close the screen after a message, so the
            // details screen never stays open half-filled.
            @Override
            public void onFailed(int statusCode, String message) {
                Toast.makeText(LibraryKit.getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                ToastUtil.toastCenter(TemplateDetailActivity.this, R.string.network_anomaly);
                hideLoading();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes directly without calling the inherited back handling.
        finish();
    }

    /**
     * Parses the direction text into an int. Any parse failure, including null or text such as
     * "abc", prints the stack trace and yields 0; "2" yields 2.
     */
    private int getPrintDirection(String direction) {
        try {
            return Integer.valueOf(direction);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The default label shares case 0, so codes outside 0 to 3, such as 5 or unparsable text,
     * display "0°".
     */
    private String getPrintDirectionString(String direction) {
        int directionValue = getPrintDirection(direction);
        switch (directionValue) {
            default:
            case 0:
                return "0°";
            case 1:
                return "270°";
            case 2:
                return "90°";
            case 3:
                return "180°";
        }
    }


    private void initViews() {
        mTvTitle.setText(R.string.template_details);
        ivThumb = findViewById(R.id.iv_thumb);
        findViewById(R.id.iv_mask).setOnClickListener(view -> {
            // Swallow clicks on the template mask
        });
        tvTemplateName = findViewById(R.id.tv_template_name);
        tvTemplateSize = findViewById(R.id.tv_template_size);
        tvTemplateDirection = findViewById(R.id.tv_template_direction);
        tvSuitableMachine = findViewById(R.id.tv_suitable_machine);
        tvPaperType = findViewById(R.id.tv_paper_type);
        tvShare = findViewById(R.id.tv_share);
        tvEdit = findViewById(R.id.tv_edit);
        tvPrint = findViewById(R.id.tv_print);
        // The dialog's share callback is generateTemplateTag, which receives the chosen share
        // type.
        tvShare.setOnClickListener(view -> {
            if (mCurrentTemplet == null) {
                return;
            }
            if (mShareDialog == null) {
                mShareDialog = new ShareTemplateDialog(this, mCurrentTemplet);
                mShareDialog.setOnShareClickListener(this::generateTemplateTag);
            }
            mShareDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        });
        tvEdit.setOnClickListener(view -> {
            if (mCurrentTemplet != null) {
                // A cloud template whose file already exists opens the editor at once. Anything
                // else is downloaded again with initEditor false, so the download's completion
                // calls showTemplate instead.
                if (mCurrentTemplet.templateSign == SIGN_CLOUD && FileManager.getTemplateFile(mCurrentTemplet.id).exists()) {
                    showTemplate(mCurrentTemplet.id);
                } else {
                    downloadThumbAndTemplate(mCurrentTemplet, false);
                }
            }
        });

        // When Bluetooth is off, the system enable request returns through onActivityResult with
        // REQUEST_CODE_BLUETOOTH, which then asks for location. Both branches therefore meet in
        // onPermissionsGranted and requestPrint.
        tvPrint.setOnClickListener(view -> {
            if (mCurrentTemplet == null) {
                return;
            }

            // Bluetooth not opened.
            if (!BluetoothKit.isBluetoothEnable()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, RequestCode.REQUEST_CODE_BLUETOOTH);
            } else {
                requestPermissions(PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permission_location);
            }
        });

        mEditor = findViewById(R.id.editor);
        mQslEditor = findViewById(R.id.qsl_editor);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the location request code leads to printing; grants for other request codes are
        // ignored here.
        if (requestCode == PERMISSION_LOCATION) { // 获取到定位权限，蓝牙扫描基本得以保障
            requestPrint();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled, so a cancelled editor, print screen or Bluetooth
        // prompt does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDITOR:
                    // Non-cloud signs fetch the details again, which re-runs the download and
                    // editor load; cloud templates are left as they are.
                    if (mSign != SIGN_CLOUD) loadData();
                    break;
                case RequestCode.REQUEST_CODE_LABEL_PRINT:
                    // Reads the printer status flags held in PrinterInfo. An open cover or missing
                    // paper shows an alert and returns before any print dialog or PrintService is
                    // created.
                    if (!PrinterInfo.isCoverClosed) {
                        AlertDialog dialog = new AlertDialog(this);
                        dialog.setTitle(R.string.alert_title_cover_open);
                        dialog.setMessage(R.string.alert_msg_cover_open);
                        dialog.setButton(R.string.understand);
                        dialog.show();
                        return;
                    }
                    if (!PrinterInfo.hasPaper) {
                        AlertDialog dialog = new AlertDialog(this);
                        dialog.setTitle(R.string.alert_title_out_of_paper);
                        dialog.setMessage(R.string.alert_msg_out_of_paper);
                        dialog.setButton(R.string.understand);
                        dialog.show();
                        return;
                    }
                    if (mPrintingDialog == null) {
                        mPrintingDialog = new PrintDialog(this);
                    }
                    mPrintingDialog.show();
                    // The paper type and direction come from mLabelProperty, which is only filled
                    // once initEditor has loaded the template.
                    PrinterKit.setPaperType(mLabelProperty.paperType);
                    // Print settings returned by PrintActivity fall back to concentration 0, count
                    // 1, page 1 and auto paging off when absent.
                    PrinterKit.setConcentration(data.getIntExtra("PRINT_CONCENTRATION", 0));
                    PrinterKit.setPrintDirection(mLabelProperty.direction);
                    PrintService printService = new PrintService(mEditor);
                    printService.setAutoPage(data.getBooleanExtra("AUTO_PAGING", false));
                    final int printCount = data.getIntExtra("PRINT_COUNT", 1);
                    printService.setPrintCount(printCount);
                    printService.setPrintPage(data.getIntExtra("PRINT_PAGE", 1));
                    printService.setPrintStateListener(new PrintService.PrintStateListener() {
                        @Override
                        public void onComplete() {
                            // Every dialog change in these callbacks is posted through
                            // runOnUiThread rather than done directly.
                            Saver saver = new Saver();
                            //根据登录状态保存打印记录
                            int type = mSign == SIGN_CLOUD ? 274 : 273;
                            if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
                                saver.save(System.currentTimeMillis(), mLabelProperty, mEditor, null);
                            } else {
                                saver.saveV2(System.currentTimeMillis(), type, mCurrentTemplet.id, mLabelProperty, mEditor, null, printCount);
                            }
                            runOnUiThread(() -> {
                                mPrintingDialog.dismiss();
                                MessageDialog dialog = new MessageDialog(TemplateDetailActivity.this);
                                dialog.setMessage(R.string.print_success);
                                dialog.show();
                            });
                        }

                        @Override
                        public void onError() {
                            runOnUiThread(() -> {
                                // An error only closes the printing dialog, with no message shown.
                                mPrintingDialog.dismiss();
                            });
                        }

                        @Override
                        public void onCancel() {
                            runOnUiThread(() -> {
                                mPrintingDialog.dismiss();
                                MessageDialog dialog = new MessageDialog(TemplateDetailActivity.this);
                                dialog.setMessage(R.string.print_canceled);
                                dialog.show();
                            });
                        }
                    });
                    printService.print();
                    break;
                case RequestCode.REQUEST_CODE_BLUETOOTH:
                    requestPermissions(PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, R.string.permission_location);
                    break;
            }
        }
    }

    /**
     * A connected printer opens PrintActivity for a result on page 1. Otherwise the printer list
     * opens with Request_Connect set but not for a result, so after connecting the user must tap
     * print again.
     */
    private void requestPrint() {
        if (PrinterInfo.isConnect) {
            Intent intent = new Intent(this, PrintActivity.class);
            intent.putExtra("PRINT_PAGE", 1);
            startActivityForResult(intent, RequestCode.REQUEST_CODE_LABEL_PRINT);
        } else {
            Intent intent = new Intent(this, PrinterListActivity.class);
            intent.putExtra("Request_Connect", true);
            startActivity(intent);
        }
    }

    private void downloadThumbAndTemplate(Templet templet, boolean initEditor) {
        // User templates are stored under userTemplateId and all others under id; downloadTemplate
        // applies the same rule, so the thumbnail and template files share one id.
        final long id = (mSign == SIGN_USER) ? (templet.userTemplateId) : (templet.id);
        // The thumbnail is fetched first and the template only after it succeeds. A null thumbnail
        // URL goes straight to the template, while a failed thumbnail hides loading and stops
        // without downloading the template.
        if (templet.thumbUrl != null) {
            GlideUtil.download(templet.thumbUrl, FileManager.getTempletThumbFile(id), new GlideUtil.DownloadStateChangeListener() {
                @Override
                public void onComplete(String path) {
                    downloadTemplate(templet, initEditor);
                }

                @Override
                public void onException(Throwable e) {
                    hideLoading();
                    Toast.makeText(LibraryKit.getContext(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            downloadTemplate(templet, initEditor);
        }
    }

    private void downloadTemplate(Templet templet, boolean initEditor) {
        final long id = (mSign == SIGN_USER) ? (templet.userTemplateId) : (templet.id);
        final File file = FileManager.getTemplateFile(id);
        // Saves into the template file's own directory under its own name.
        // setPassIfAlreadyCompleted(false) makes the task download again even when a completed
        // copy is already present.
        new DownloadTask.Builder(templet.templateUrl, file.getParentFile())
                .setFilename(file.getName())
                .setPassIfAlreadyCompleted(false)
                .build()
                .enqueue(new DownloadListener2() {
                    @Override
                    public void taskStart(DownloadTask task) {

                    }

                    @Override
                    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                        switch (cause) {
                            case COMPLETED:
                                // The local row type is 1 for cloud templates and 0 otherwise, and
                                // the row is marked downloaded so the template is known to exist
                                // on disk.
                                int type = mSign == SIGN_CLOUD ? 1 : 0;
                                TempletDo templetDo = new TempletDo(id, templet.name, null, null, templet.width, templet.height, templet.printDirection, type, null, null);
                                templetDo.isDownLoaded = true;
                                // The insert runs on the io scheduler; the Observable never emits
                                // and exists only to move this work off the calling thread.
                                // showTemplate posts itself to the UI thread, and initEditor is
                                // posted explicitly.
                                Observable.create(emitter -> {
                                    AppDatabase.getInstance(LibraryKit.getContext()).templetDao().insert(templetDo);
                                    if (!initEditor) {
                                        showTemplate(id);
                                    } else {
                                        runOnUiThread(() -> {
                                            initEditor(id);
                                        });
                                    }
                                }).subscribeOn(Schedulers.io()).subscribe();
                                break;
                            // Only COMPLETED and ERROR are handled; any other end cause leaves the
                            // loading indicator and the screen as they are.
                            case ERROR:
                                hideLoading();
                                Toast.makeText(LibraryKit.getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                        }
                    }
                });
    }

    private void initEditor(long templateId) {
        // TempletLoader reports each loaded page, then overall completion or a page error. The
        // page callback copies size, paper type, degree, name and background path into
        // mLabelProperty so that printing uses the template's settings.
        new TempletLoader(mEditor).loader(templateId, new TempletLoader.LoadCompleteListener() {
            @Override
            public void onLoadPageComplete(com.project.aimotech.phomemom110.editor.loader.Templet templet) {
                mLabelProperty.width = templet.width;
                mLabelProperty.height = templet.height;
                mLabelProperty.paperType = templet.paperType;
                mLabelProperty.direction = templet.degree;
                mLabelProperty.name = templet.name;
                mLabelProperty.path = templet.bgPath;

                // The editor id briefly equals the template id while loading; onLoadComplete
                // replaces it after a successful load.
                mEditor.id = templet.id;

                runOnUiThread(() -> {
                    setDimen(templet.width, templet.height);
                });
                if (templet.bgPath != null) {
                    // A background path containing "http" is treated as remote and downloaded to
                    // the template's background file first. Any other path is applied directly,
                    // and a failed download leaves the editor without a background.
                    if (templet.bgPath.contains("http")) {
                        GlideUtil.download(templet.bgPath, FileManager.getTempletBgFile(templateId), new GlideUtil.DownloadStateChangeListener() {
                            @Override
                            public void onComplete(String path) {
                                runOnUiThread(() -> {
                                    mQslEditor.setBackground(path);
                                });
                            }

                            @Override
                            public void onException(Throwable e) {

                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            mQslEditor.setBackground(templet.bgPath);
                        });
                    }
                }
            }

            @Override
            public void onLoadComplete(boolean success) {
                runOnUiThread(() -> {
                    // Loading is hidden whether or not the load succeeded; only the id change
                    // depends on success.
                    hideLoading();
                    // Set editor id to current timestamp so the editor no longer equals the current template.
                    if (success) {
                        mEditor.id = System.currentTimeMillis();
                    }
                });
            }


            @Override
            public void onLoadPageError() {
                // Hides loading and shows a message but keeps the screen open, unlike download
                // errors, which call finish.
                runOnUiThread(() -> {
                    hideLoading();
                    Toast.makeText(LibraryKit.getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Sizes the editor in printer dots and scales it so its width fits the screen minus 28 dp. For
     * example, an available width of 1000 px and a template 400 dots wide gives a scale of 2.5.
     * Height is set in dots but not fitted separately.
     */
    private void setDimen(int widthMm, int heightMm) {
        float maxW = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(28.0F);
        float w = widthMm;
        ViewGroup.LayoutParams layoutParams = mEditor.getLayoutParams();
        int wPx = PrinterKit.mm2dot(w);
        layoutParams.width = PrinterKit.mm2dot(w);
        layoutParams.height = PrinterKit.mm2dot(heightMm);
        float scale = maxW / Float.valueOf(wPx);
        mEditor.setScale(scale);
        mEditor.setLayoutParams(layoutParams);
    }

    /**
     * 保存点击记录
     */
    private void saveCloudDownloadTemplate(String templateCode) {
        // The request is skipped when the current templet is already marked downloaded; success
        // and failure results are ignored, and exceptions only print a stack trace.
        if (mCurrentTemplet != null && mCurrentTemplet.isDownloaded) {
            return;
        }
        mResourceApi.saveDownloadTemplate(templateCode, new ApiCallbackWithErrorMessage<Integer>() {
            @Override
            public void onSuccess(Integer success) {
            }

            @Override
            public void onFailed(int statusCode, String message) {
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void showTemplate(long templetId) {
        // Posted to the UI thread because it is called both from the edit click and from the
        // io-thread insert after a download.
        runOnUiThread(() -> {
            hideLoading();
            Intent intent = new Intent(LibraryKit.getContext(), EditorActivity.class);
            // Passes the template id under TEMPLET_PATH, along with the share flag and editor type
            // read from the intent.
            intent.putExtra("TEMPLET_PATH", templetId);
            intent.putExtra("isFromShare",mIsFromShare);
            intent.putExtra("editor_type", mCurrentTemplateType);
            startActivityForResult(intent, REQUEST_EDITOR);
        });
    }


    /*分享功能使用*/
    public void copyToClipboard(String label) {
        if (clipboard == null) {
            clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, label));
        }
    }

    /**
     * Opens the app for the given package. If no launch intent can be built or started, the catch
     * shows a tip telling the user the client is not installed. shareType is not read here.
     */
    private void gotoThirdAppShare(int shareType, String thirdAppPackageName) {
        try {
            Intent intent = this
                    .getPackageManager()
                    .getLaunchIntentForPackage(thirdAppPackageName);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.toastCenter(TemplateDetailActivity.this, R.string.tip_un_install_client);
            e.printStackTrace();
        }
    }

    //生成模板标签
    private void generateTemplateTag(final int shareType) {

        // 判断是否有网络
        if (!NetWorkUtil.isNetworkAvailable(this)) {
            ToastUtil.toastCenter(TemplateDetailActivity.this, getString(R.string.network_anomaly));
            return;
        }

        mShareDialog.showLoading();
        long id = (mSign == SIGN_USER) ? (mCurrentTemplet.userTemplateId) : (mCurrentTemplet.id);
        mResourceApi.generateTemplateTag(id, mSign, new ApiCallback<String>() {
            @Override
            public void onSuccess(String shareCode) {
                mShareDialog.loadingComplete();
                mCurrentShareTag = shareCode;
                // The share code is copied to the clipboard before the target opens, so the user
                // can paste it there. The three app types launch a fixed package, SMS opens an
                // empty compose screen, and unknown types only copy.
                copyToClipboard(shareCode);
                switch (shareType) {
                    case ShareTemplateDialog.SHARE_TYPE_QQ:
                        gotoThirdAppShare(shareType, "com.tencent.mobileqq");
                        break;
                    case ShareTemplateDialog.SHARE_TYPE_WECHAT:
                        gotoThirdAppShare(shareType, "com.tencent.mm");
                        break;
                    case ShareTemplateDialog.SHARE_TYPE_DINGDING:
                        gotoThirdAppShare(shareType, "com.alibaba.android.rimet");
                        break;
                    case ShareTemplateDialog.SHARE_TYPE_SMS: {
                        Uri smsUri = Uri.parse("smsto:");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                        startActivity(intent);
                    }
                    break;
                }
                // Dismisses the share dialog one second later on the main thread, after the target
                // app or SMS screen has been started.
                Flowable.timer(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> mShareDialog.dismiss());
            }

            @Override
            public void onFailed(int statusCode) {
                ToastUtil.toastCenter(TemplateDetailActivity.this, R.string.share_password_generation_failed);
                mShareDialog.dismiss();
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
                ToastUtil.toastCenter(TemplateDetailActivity.this, R.string.network_anomaly);
                mShareDialog.dismiss();
            }
        });
    }
}
