/*
 * Runs the label editor screen. It connects an editor canvas to its toolbar buttons, a paged tool
 * grid, a property panel that slides in, page controls and rulers. It either starts a blank label
 * from a LabelProperty passed in the intent or loads a saved template by id, then sizes the canvas
 * from the label's millimetre dimensions. Every child screen (image, icon and typeface pickers,
 * scanner, OCR, speech, Excel import, label settings, print settings) returns through
 * onActivityResult, which feeds its result back into the editor. Printing runs in a chain: the
 * print button, then the Bluetooth check, then the location permission, then requestPrint, then
 * PrintActivity, then PrintService. Saving runs Saver on an io thread, using a local path or a
 * versioned path chosen by isOffline.
 */
package com.project.aimotech.phomemom110.editor;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.app.hubert.guide.util.ScreenUtils;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.excel.ExcelParser;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.AlertDialog;
import com.project.aimotech.basicres.dialog.AskSaveDialog;
import com.project.aimotech.basicres.dialog.CreateDialog;
import com.project.aimotech.basicres.dialog.InputDialog;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.basicres.dialog.MessageDialog;
import com.project.aimotech.basicres.dialog.PrintDialog;
import com.project.aimotech.basicres.dialog.SaveDialog;
import com.project.aimotech.basicres.widget.PageIndicator;
import com.project.aimotech.basicres.widget.RulerIndicator;
import com.project.aimotech.basicres.widget.layoutmanager.PagerGridLayoutManager;
import com.project.aimotech.basicres.widget.layoutmanager.PagerGridSnapHelper;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.custom.QiScrollView;
import com.project.aimotech.editor.dragview.DragGridLayout;
import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.editor.layout.ExcelColumnEntity;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.asr.SpeechRecognizeActivity;
import com.project.aimotech.phomemom110.common.util.BaiduOCR;
import com.project.aimotech.phomemom110.common.widget.ConnectStatePopup;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.editor.adapter.ToolGridAdapter;
import com.project.aimotech.phomemom110.editor.expand.ExpandLayout;
import com.project.aimotech.phomemom110.editor.expand.ExpandManager;
import com.project.aimotech.phomemom110.editor.loader.Saver;
import com.project.aimotech.phomemom110.editor.loader.Templet;
import com.project.aimotech.phomemom110.editor.loader.TempletLoader;
import com.project.aimotech.phomemom110.editor.preview.CardPagerAdapter;
import com.project.aimotech.phomemom110.editor.preview.ShadowTransformer;
import com.project.aimotech.phomemom110.excel.BindExcelActivity;
import com.project.aimotech.phomemom110.excel.ExcelActivity;
import com.project.aimotech.phomemom110.main.MainActivity;
import com.project.aimotech.phomemom110.main.NewLabelActivity;
import com.project.aimotech.phomemom110.resource.icon.IconManageActivity;
import com.project.aimotech.phomemom110.resource.typeface.TypefaceManageActivity;
import com.project.aimotech.phomemom110.scanner.ResultActivity;
import com.project.aimotech.phomemom110.scanner.ScannerActivity;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class EditorActivity extends StateActivity {
    /**
     * Intent extra that initData reads as a long template id. An absent value or 0 means a new
     * label, described instead by a "LabelProperty" serializable extra. Callers must use this
     * constant, because the key string is not the constant's name.
     */
    public static final String KEY_TEMPLET_ID = "TEMPLET_PATH";
    /**
     * When true, save() sends 0 instead of mTemplateId to Saver.saveV2, so a shared template is
     * saved as a new record and not as an update.
     */
    public static final String EXTRA_IS_FROM_SHARE = "isFromShare";
    /**
     * Read into mCurrentEditorType with the same default as that field, then passed unchanged to
     * both saveV2 calls.
     */
    public static final String EXTRA_EDITOR_TYPE = "editor_type";
    public static final String KEY_SHOW_GUIDE = "SHOW_GUIDE";
    /**
     * The canvas holding every label element. Its public id field is the key both save paths write
     * under, and several flows replace it with System.currentTimeMillis().
     */
    EditorLayout mEditor;
    /**
     * Pages the tool grid RecyclerView. When the tool grid guide is removed, it is told to scroll
     * to page index 1.
     */
    PagerGridLayoutManager mLayoutManager;
    private ConstraintLayout mClNavbar;
    private ConstraintLayout mClToolGrid;
    private RecyclerView mRvToolGrid;
    private TextView mTvPrint;
    private ImageView mIvRightButton;
    private ViewPager mViewPager;
    private ViewStub mViewStub;
    private ImageView mIvCtrl;
    private ScrollView mSlEditList;
    private ScrollView mSlRulerVer;
    private QiScrollView mQslEditor;
    private ExpandLayout mExpandLayout;
    private ToolGridAdapter mAdapterToolGrid;
    private PageIndicator mPageIndicator;
    private View mViewPreivew;
    /**
     * Built in initGuideView and shown straight away. Its removal callback moves the tool grid to
     * page index 1.
     */
    private Controller mToolGridGuide;
    /**
     * Rebuilt on every onResume by initPosition, because its highlight rectangle depends on where
     * the tool grid is laid out at that moment.
     */
    private Controller mOcrGuide;
    /**
     * The guide page can only be closed with its button, which also returns to MainActivity and
     * finishes this activity.
     */
    private Controller mFinishTutorialGuide;
    private RulerIndicator mRulerHor;
    private RulerIndicator mRulerVer;
    private boolean mIsFromShare;
    private Boolean isShowGuideView;

    /**
     * Size in millimetres, name, background path, paper type and print direction of the label
     * being edited. It is set from the intent, from a loaded template, or from the
     * NewLabelActivity result. The title, setDimen, both save paths and the print settings all
     * read it.
     */
    private LabelProperty mLabelProperty;
    /**
     * Id of the template being edited. 0 means a blank label. saveV2 receives it unless the save
     * is a save-as or comes from a share.
     */
    private long mTemplateId = 0L;
    private int mCurrentEditorType = 274;
    /**
     * Comes from the loaded template's isDownload flag. It only selects which analytics event
     * names are logged when printing starts and when it succeeds.
     */
    private boolean mIsTemplet;
    /**
     * Tracks whether the edit tool list is visible, so the right toolbar icon can toggle it and
     * swap its image.
     */
    private boolean mIsListShow = true;
    
    /**
     * Created lazily in onStart and kept for the activity's lifetime, so onStop removes the same
     * instance that onStart added.
     */
    private PrinterKit.ConnectStateListener mConnectStateListener;
    /**
     * Evaluated once when the activity object is constructed, not on each save. save() uses it to
     * choose between the local Saver.save path and the versioned saveV2 path.
     */
    private boolean isOffline = StringUtil.isEmpty(UniRequestInterceptor.token);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        // Order matters here. initView finds the editor, the expand layout and the rulers, which
        // the later init steps dereference. initToolGrid creates mLayoutManager, which the guide
        // listener in initGuideView uses. initData calls setDimen, which needs the rulers already
        // found.
        initToolBar();
        initView();
        initEditorList();
        initEditor();
        initPager();
        initToolGrid();
        initNavbar();
        initExpand();
        initData();
        initViewStub();
        initGuideView();

        // Sets up the OCR client here so its token state can be checked before the OCR camera
        // screen is opened from onPermissionsGranted.
        BaiduOCR.init(this);
    }

    private void initGuideView() {
        // The highlight is drawn as a dashed white outline, 2dp thick, with 20px dashes and 20px
        // gaps, grown by 10px on every side of the highlighted area. For example, a target at
        // (100,200,300,260) gets an outline at (90,190,310,270).
        HighlightOptions options = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(
                        (canvas, rectF) -> {
                            Paint paint = new Paint();
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setStrokeWidth(ScreenUtil.dp2px(2));
                            paint.setColor(Color.parseColor("#ffffff"));
                            paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                            canvas.drawRect(
                                    rectF.left - 10,
                                    rectF.top - 10,
                                    rectF.right + 10,
                                    rectF.bottom + 10,
                                    paint);
                        })
                .setRelativeGuide(
                        new RelativeGuide(R.layout.guide_layout_toolgrid, Gravity.TOP))
                .build();

        // Anchored on the window's decor view, so the overlay covers the whole screen, including
        // the toolbar.
        mToolGridGuide =
                NewbieGuide.with(this)
                        .anchor(getWindow().getDecorView())
                        .setLabel("createNewLabel")
                        .setOnGuideChangedListener(
                                new OnGuideChangedListener() {
                                    @Override
                                    public void onShowed(Controller controller) {
                                    }

                                    @Override
                                    public void onRemoved(Controller controller) {
                                        // Runs when the user dismisses the tool grid highlight,
                                        // and moves the grid on to its next page of tools.
                                        mLayoutManager.scrollToPage(1);
                                    }
                                })
                        .addGuidePage(
                                GuidePage.newInstance()
                                        .addHighLightWithOptions(mRvToolGrid, options))
                        .build();
        // setEverywhereCancelable(false) means a tap outside does not close the guide. Only
        // btn_finish does, and that click also leaves the editor for MainActivity.
        mFinishTutorialGuide =
                NewbieGuide.with(this)
                        .anchor(getWindow().getDecorView())
                        .setLabel("finishGuide")
                        .addGuidePage(
                                GuidePage.newInstance()
                                        .setLayoutRes(R.layout.guide_layout_finish, R.id.btn_finish)
                                        .setEverywhereCancelable(false)
                                        .setOnLayoutInflatedListener(
                                                (view, controller) -> {
                                                    Button btnFinish = view.findViewById(R.id.btn_finish);
                                                    btnFinish.setOnClickListener(
                                                            v -> {
                                                                // The guide is removed before the new activity
                                                                // starts, so its overlay is not left on this window
                                                                // while the activity finishes.
                                                                controller.remove();
                                                                startActivity(
                                                                        new Intent(EditorActivity.this, MainActivity.class));
                                                                finish();
                                                            });
                                                }))
                        .build();
        // Only the tool grid guide is shown from onCreate. The other two controllers are only
        // built and held.
        mToolGridGuide.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is made once, so repeated start/stop cycles register and unregister the
        // same object and never stack duplicates.
        if (mConnectStateListener == null) {
            mConnectStateListener = new PrinterKit.ConnectStateListener() {
                @Override
                public void onConnected() {}

                @Override
                public void onDisconnected() {
                    // Printer callbacks are handed to runOnUiThread before the popup is created,
                    // because a popup must be built on the main thread.
                    runOnUiThread(() -> new ConnectStatePopup(EditorActivity.this).showState(3));
                }

                @Override
                public void onConnectFailed() {}
            };
        }
        // Registered in onStart and removed in onStop, so disconnect popups appear only while this
        // screen is visible.
        PrinterKit.addConnectStateListener(mConnectStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mConnectStateListener != null) {
            PrinterKit.removeConnectStateListener(mConnectStateListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs on every resume. It re-pins the navbar and rebuilds the OCR guide from the
        // current layout.
        initPosition();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases resources held by the expand panel and clears the cached typefaces loaded while
        // editing.
        mExpandLayout.destory();
        TypefaceLoader.clear();
    }

    private void initView() {
        mSlRulerVer = findViewById(R.id.sl_ruler_ver);
        mRulerHor = findViewById(R.id.ruler_hor);
        mRulerVer = findViewById(R.id.ruler_ver);
        mQslEditor = findViewById(R.id.qsl_editor);
        mEditor = findViewById(R.id.editor);
        mClToolGrid = findViewById(R.id.cl_toolgrid);
        mRvToolGrid = findViewById(R.id.rv_toolgrid);
        mPageIndicator = findViewById(R.id.page_indicator);
        mClNavbar = findViewById(R.id.cl_navbar);
        mIvCtrl = findViewById(R.id.iv_ctrl);
        mExpandLayout = findViewById(R.id.expand_layout);
    }

    private void initPosition() {
        // Posted so that it runs after layout, when getTop() is real. The navbar is moved from a
        // bottom constraint to a top constraint at the same offset, which fixes it where it was
        // first laid out.
        mClNavbar.post(() -> {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mClNavbar.getLayoutParams();
            params.topMargin = mClNavbar.getTop();
            // The bottom constraint must be cleared, otherwise the two vertical constraints
            // together would position the navbar instead of the new top margin.
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            mClNavbar.setLayoutParams(params);
        });

        // Posted so that mClToolGrid has been measured and placed before its top is read for the
        // highlight rectangle.
        mRvToolGrid.post(() -> {
            HighlightOptions options = new HighlightOptions.Builder()
                    .setOnHighlightDrewListener(
                            (canvas, rectF) -> {
                                // 绘制虚线框
                                Paint paint = new Paint();
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setAntiAlias(true);
                                paint.setStrokeWidth(ScreenUtil.dp2px(2));
                                paint.setColor(Color.parseColor("#ffffff"));
                                paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                                canvas.drawRect(
                                        rectF.left - 10,
                                        rectF.top - 10,
                                        rectF.right + 10,
                                        rectF.bottom + 10,
                                        paint);
                            })
                    .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_ocr, Gravity.TOP))
                    .build();

            // The highlight rectangle is in decor-view coordinates, which start above the status
            // bar, so the status bar height is added. For example, a grid top of 1500 plus a
            // status bar of 72 gives 1572, and the highlight ends 60dp lower.
            int top = mClToolGrid.getTop() + ScreenUtils.getStatusBarHeight(this);
            // The highlight spans the first fifth of the screen width, inset 10dp on each side. On
            // a 1080px screen where 10dp is 30px, it runs from x=30 to x=186.
            mOcrGuide =
                    NewbieGuide.with(EditorActivity.this)
                            .anchor(getWindow().getDecorView())
                            .setLabel("showOCR")
                            .addGuidePage(
                                    GuidePage.newInstance()
                                            .addHighLightWithOptions(
                                                    new RectF(
                                                            ScreenUtil.dp2px(10),
                                                            top,
                                                            ScreenUtil.getScreenWidth() / 5
                                                                    - ScreenUtil.dp2px(10),
                                                            top + ScreenUtil.dp2px(60)),
                                                    HighLight.Shape.RECTANGLE,
                                                    options)
                                            .setLayoutRes(R.layout.guide_layout_ocr_finish, R.id.btn_known)
                                            .setEverywhereCancelable(false)
                                            .setOnLayoutInflatedListener(
                                                    (view, controller) ->
                                                            view.findViewById(R.id.btn_known)
                                                                    .setOnClickListener(view1 -> controller.remove())))
                            .build();
        });
    }

    private void initEditorList() {
        // These buttons are handed to the editor, which wires their clicks and reports them
        // through OperationClickListener for analytics.
        mEditor.setDelegateRemove(findViewById(R.id.iv_remove));
        mEditor.setDelegateZoomIn(findViewById(R.id.iv_zoomin));
        mEditor.setDelegateZoomOut(findViewById(R.id.iv_zoomout));
        mEditor.setDelegateSelectMode(findViewById(R.id.iv_mode));
        mEditor.setDelegateUndo(findViewById(R.id.iv_undo));
        mEditor.setDelegateRedo(findViewById(R.id.iv_redo));
        mEditor.setDelegateRotate(findViewById(R.id.iv_rotate));
        mEditor.setDelegateLock(findViewById(R.id.iv_lock));
        ImageView ivAlign = findViewById(R.id.iv_align);
        // Align and move also open their panels in the expand layout, so a listener is set here
        // before each view is passed to the editor as a delegate.
        ivAlign.setOnClickListener(v -> {
            mExpandLayout.openAlign();
            MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolAligment");
        });
        mEditor.setDelegateAlign(ivAlign);
        ImageView ivMove = findViewById(R.id.iv_move);
        ivMove.setOnClickListener(v -> {
            mExpandLayout.openMove();
            MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolMove");
        });
        mEditor.setDelegateMove(ivMove);
        mEditor.setDelegateCopy(findViewById(R.id.iv_copy));
    }

    private void initEditor() {
        // Keeps the expand panel in step with the canvas. Text edits refresh its content, size
        // changes update the size index, element clicks load that element into it, and removals
        // hide it.
        mEditor.setGlobalListener(new EditorLayout.GlobalListener() {
            @Override
            public void onTextChange() {
                mExpandLayout.setContent();
            }

            @Override
            public void onTextSizeChange(int size) {
                mExpandLayout.setTextSizeIndex(size);
            }

            @Override
            public void onClick(DragView element, boolean isDelegate) {
                mExpandLayout.clickEvent(element, isDelegate);
            }

            @Override
            public void onRemove() {
                mExpandLayout.getManager().hideExpand();
            }
        });
        // Vertical scrolling of the canvas scroll view is applied to the vertical ruler with
        // scrollBy, so the ruler follows the canvas. Horizontal movement is not passed on.
        mQslEditor.setScrollListener((x, y) -> mSlRulerVer.scrollBy(0, (int) y));
        // A tap on empty canvas hides the property panel and drops the current selection.
        mEditor.setOnClickListener(
                v -> {
                    mExpandLayout.getManager().hideExpand();
                    mEditor.clearSelected(null);
                });
        // Only logs an analytics event for each toolbar operation. The editor performs the
        // operations through the delegates set in initEditorList, and unknown op types are
        // ignored.
        mEditor.setOperationClickListener(new EditorLayout.OperationClickListener() {
            @Override
            public void onClick(int opType) {
                switch (opType) {
                    case EditorLayout.CLICK_TYPE_REMOVE:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolDelete");
                        break;
                    case EditorLayout.CLICK_TYPE_ZOOM_IN:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolScaleUp");
                        break;
                    case EditorLayout.CLICK_TYPE_ZOOM_OUT:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolScaleDown");
                        break;
                    case EditorLayout.CLICK_TYPE_ROTATE:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolTransform");
                        break;
                    case EditorLayout.CLICK_TYPE_SELECT_MODE:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolMulSelect");
                        break;
                    case EditorLayout.CLICK_TYPE_COPY:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolCopy");
                        break;
                    case EditorLayout.CLICK_TYPE_REDO:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolRedo");
                        break;
                    case EditorLayout.CLICK_TYPE_UNDO:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolUndo");
                        break;
                    case EditorLayout.CLICK_TYPE_LOCK:
                        MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolLock");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initPager() {
        // The editor drives the page controls itself: first and last buttons, the page indicator
        // text, and previous/next flipping.
        mEditor.addPager(
                findViewById(R.id.cl_page), findViewById(R.id.btn_first), findViewById(R.id.btn_last));
        mEditor.addPagerIndicator(findViewById(R.id.tv_indicator));
        mEditor.setFlip(findViewById(R.id.btn_prev), findViewById(R.id.btn_next));
        mExpandLayout
                .getManager()
                .setExpandChangeListener(
                        new ExpandManager.ExpandChangeListener() {
                            @Override
                            public void onOpen() {
                                // While the panel is open, the page bar drops to the bottom of the
                                // parent with no margin. On close, onClose puts it back above the
                                // tool grid with a 15dp gap.
                                ConstraintLayout cl_page = findViewById(R.id.cl_page);
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cl_page.getLayoutParams();
                                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                                params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                                params.bottomMargin = 0;
                                // The params object was changed in place, so requestLayout is
                                // enough to apply it.
                                cl_page.requestLayout();
                            }

                            @Override
                            public void onClose() {
                                ConstraintLayout cl_page = findViewById(R.id.cl_page);
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cl_page.getLayoutParams();
                                params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                                params.bottomToTop = R.id.cl_toolgrid;
                                params.bottomMargin = ScreenUtil.dp2px(15);
                                cl_page.setLayoutParams(params);
                            }
                        });
    }

    private void initToolGrid() {
        mAdapterToolGrid =
                new ToolGridAdapter(this, EditorModel.getToolList()) {
                    @Override
                    public void onItemClick(int position) {
                        // Taps are ignored for 500 ms after each one, so a quick double tap cannot
                        // add two elements or start two child activities.
                        mAdapterToolGrid.setEnable(false);
                        mRvToolGrid.postDelayed(() -> mAdapterToolGrid.setEnable(true), 500);
                        switch (position) {
                            case EditorModel.INDEX_TEXT:
                                // Text, barcode and QR code are added at once with default
                                // content. The new element goes straight into the panel with
                                // isDelegate true, so it can be edited immediately.
                                mExpandLayout.clickEvent(
                                        mEditor.addText(getResources().getString(R.string.text_default)), true);
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_edit_insertText");
                                break;
                            case EditorModel.INDEX_BARCODE:
                                mExpandLayout.clickEvent(
                                        mEditor.addBarcode(getResources().getString(R.string.code_default)), true);
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_edit_insertBarcode");
                                break;
                            case EditorModel.INDEX_QRCODE:
                                mExpandLayout.clickEvent(
                                        mEditor.addQrcode(getResources().getString(R.string.text_default)), true);
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_edit_insertQRCode");
                                break;
                            case EditorModel.INDEX_ICON:
                                // The icon picker result arrives in onActivityResult under
                                // REQUEST_CODE_ICON_PICKER.
                                startActivityForResult(
                                        new Intent(EditorActivity.this, IconManageActivity.class), RequestCode.REQUEST_CODE_ICON_PICKER);
                                MobclickAgent.onEvent(EditorActivity.this, "ac_edit_insertIcon");
                                break;
                            case EditorModel.INDEX_GRID:
                                mExpandLayout.clickEvent(mEditor.addGrid(), true);
                                MobclickAgent.onEvent(EditorActivity.this, "ac_edit_insertTable");
                                break;
                            case EditorModel.INDEX_IMAGE:
                                // Images need storage permission first. The gallery opens only
                                // from onPermissionsGranted, under the same request code.
                                requestPermissions(
                                        RequestCode.REQUEST_CODE_PERMISSION_WRITE,
                                        new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                                        R.string.permission_write);
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_edit_insertImage");
                                break;
                            case EditorModel.INDEX_LINE:
                                mExpandLayout.clickEvent(mEditor.addLine(), true);
                                MobclickAgent.onEvent(EditorActivity.this, "ac_edit_insertLine");
                                break;
                            case EditorModel.INDEX_FIGURE:
                                mExpandLayout.clickEvent(mEditor.addFigure(), true);
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_edit_insertForm");
                                break;
                            case EditorModel.INDEX_TIME:
                                mExpandLayout.clickEvent(mEditor.addTime(), true);
                                MobclickAgent.onEvent(EditorActivity.this, "ac_edit_insertTime");
                                break;
                            case EditorModel.INDEX_SCANNER:
                                // Scanner and OCR both ask for camera permission but use different
                                // request codes, so onPermissionsGranted knows which screen to
                                // open.
                                requestPermissions(
                                        RequestCode.REQUEST_CODE_PERMISSION_CAMERA,
                                        new String[]{"android.permission.CAMERA"},
                                        R.string.permission_camera);
                                MobclickAgent.onEvent(EditorActivity.this, "ac_edit_insertScan");
                                break;
                            case EditorModel.INDEX_OCR:
                                requestPermissions(
                                        RequestCode.REQUEST_CODE_PERMISSION_CAMERA_OCR,
                                        new String[]{"android.permission.CAMERA"},
                                        R.string.permission_camera);
                                MobclickAgent.onEvent(EditorActivity.this, "ac_edit_insertImgOCR");
                                break;
                            case EditorModel.INDEX_ASR:
                                requestPermissions(
                                        RequestCode.REQUEST_CODE_PERMISSION_RECORD_AUDIO,
                                        new String[]{"android.permission.RECORD_AUDIO"},
                                        R.string.permission_record_voice);
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_edit_insertAudioOCR");
                                break;
                            case EditorModel.INDEX_EXCEL:
                                // The IsImportExcel flag starts ExcelActivity in import mode, and
                                // the chosen sheet comes back under REQUEST_CODE_EXCEL. No
                                // analytics event is logged for this tool.
                                startActivityForResult(
                                        new Intent(EditorActivity.this, ExcelActivity.class)
                                                .putExtra("IsImportExcel", true),
                                        RequestCode.REQUEST_CODE_EXCEL);
                                break;
                            default:
                                break;
                        }
                    }
                };
        mLayoutManager = new PagerGridLayoutManager(2, 5, 1);
        // The page listener passes the page count and the selected page to the dot indicator under
        // the grid.
        mLayoutManager.setPageListener(
                new PagerGridLayoutManager.PageListener() {
                    @Override
                    public void onPageSizeChanged(int pageSize) {
                        mPageIndicator.setPageSize(pageSize);
                    }

                    @Override
                    public void onPageSelect(int pageIndex) {
                        if (mPageIndicator != null) {
                            mPageIndicator.setSelectedPage(pageIndex);
                        }
                    }
                });
        mRvToolGrid.setLayoutManager(mLayoutManager);
        mRvToolGrid.setAdapter(mAdapterToolGrid);
        // Snapping makes flings on the tool grid settle on whole pages.
        new PagerGridSnapHelper().attachToRecyclerView(mRvToolGrid);
    }

    private void initNavbar() {
        mIvCtrl.setOnClickListener(
                v -> {
                    // The toggle is made unclickable for the 200 ms animation, so overlapping
                    // slide animations cannot start. A selected mIvCtrl means the grid is hidden.
                    mIvCtrl.setClickable(false);
                    if (mIvCtrl.isSelected()) {
                        mIvCtrl.setSelected(false);
                        // The grid is made visible before sliding in, starting one full height
                        // below its place and ending at 0.
                        mClToolGrid.setVisibility(View.VISIBLE);
                        Animation animationIn =
                                new TranslateAnimation(
                                        Animation.ABSOLUTE,
                                        0,
                                        Animation.ABSOLUTE,
                                        0,
                                        Animation.ABSOLUTE,
                                        mClToolGrid.getHeight(),
                                        Animation.ABSOLUTE,
                                        0);
                        animationIn.setDuration(200);
                        mClToolGrid.startAnimation(animationIn);
                        mClToolGrid.postDelayed(() -> mIvCtrl.setClickable(true), 200);
                    } else {
                        // When sliding out, the grid stays visible for the animation and is set to
                        // GONE only after 200 ms, because a plain TranslateAnimation does not move
                        // the view's real position.
                        Animation animationOut =
                                new TranslateAnimation(
                                        Animation.ABSOLUTE,
                                        0,
                                        Animation.ABSOLUTE,
                                        0,
                                        Animation.ABSOLUTE,
                                        0,
                                        Animation.ABSOLUTE,
                                        mClToolGrid.getHeight());
                        animationOut.setDuration(200);
                        mClToolGrid.startAnimation(animationOut);
                        mIvCtrl.setSelected(true);
                        mClToolGrid.postDelayed(
                                () -> {
                                    mClToolGrid.setVisibility(View.GONE);
                                    mIvCtrl.setClickable(true);
                                },
                                200);
                    }
                });
        findViewById(R.id.tv_setting)
                .setOnClickListener(
                        v -> {
                            Intent intent = new Intent(EditorActivity.this, NewLabelActivity.class);
                            // The current properties are sent so NewLabelActivity can start from
                            // them. The edited copy is applied under REQUEST_CODE_LABEL_PROPERTY.
                            intent.putExtra("LabelProperty", mLabelProperty);
                            startActivityForResult(intent, RequestCode.REQUEST_CODE_LABEL_PROPERTY);
                            MobclickAgent.onEvent(EditorActivity.this, "ac_edit_setLabelInfo");
                        });

        findViewById(R.id.tv_save)
                .setOnClickListener(
                        v -> {
                            // An editor with no child views cannot be saved, so a toast is shown
                            // instead of the dialog.
                            if (mEditor.getChildCount() == 0) {
                                ToastUtil.toastCenter(this, R.string.tip_editor_empty);
                                return;
                            }
                            SaveDialog saveDialog = new SaveDialog(this);
                            saveDialog.setSaveListener(asNew -> {
                                if (asNew) {
                                    // A save-as asks for a name, renames the label and gives the
                                    // editor a fresh time-based id, so the copy is written as a
                                    // separate record.
                                    saveAs(newName -> {
                                        mLabelProperty.name = newName;
                                        setTitle("(" + mLabelProperty.width + "*" + mLabelProperty.height + ")" + newName);
                                        mEditor.id = System.currentTimeMillis();
                                        save(true);
                                    });
                                } else {
                                    save(false);
                                }
                            });
                            saveDialog.show();
                        });

        findViewById(R.id.tv_preview)
                .setOnClickListener(
                        v -> {
                            MobclickAgent.onEvent(EditorActivity.this, "ac_edit_preView");
                            mEditor.clearSelected(null);
                            // The preview ViewStub is inflated on the first preview only, because
                            // a stub can be inflated once. Later previews reuse the inflated view.
                            if (mViewPreivew == null) {
                                mViewPreivew = mViewStub.inflate();
                            }
                            mViewStub.setVisibility(View.VISIBLE);
                            // In preview mode the list toggle is hidden and the Print text takes
                            // its place. onBackPressed reverses this.
                            mIvRightButton.setVisibility(View.INVISIBLE);
                            mTvPrint.setVisibility(View.VISIBLE);
                            mTvTitle.setText(R.string.preview);
                            mViewPager = findViewById(R.id.viewPager);

                            // Each card is drawn by switching the live editor to that page and
                            // capturing it as a bitmap. This leaves the editor on another page,
                            // which is why print and back call resetPageNum.
                            CardPagerAdapter cardPagerAdapter =
                                    new CardPagerAdapter() {
                                        @Override
                                        public Bitmap getPage(int position) {
                                            mEditor.setPageNum(position);
                                            return BitmapUtil.getBitmap(mEditor);
                                        }
                                    };
                            // The card count is capped at 200. A 350-page label shows 200 cards,
                            // and a 12-page label shows 12.
                            cardPagerAdapter.setPage(
                                    mEditor.getPageCount() <= 200 ? mEditor.getPageCount() : 200);
                            cardPagerAdapter.setBackground(mQslEditor.getBackgroundPath());
                            ShadowTransformer shadowTransformer =
                                    new ShadowTransformer(mViewPager, cardPagerAdapter);
                            mViewPager.setAdapter(cardPagerAdapter);
                            // The preview opens on the page the editor is currently showing.
                            mViewPager.setCurrentItem(mEditor.currentPage());
                            mViewPager.setPageTransformer(false, shadowTransformer);
                            mViewPager.setOffscreenPageLimit(0);
                        });

        findViewById(R.id.tv_print)
                .setOnClickListener(
                        v -> {
                            // mEditor.isEmpty() decides here, while the save button checks the
                            // child count.
                            if (mEditor.isEmpty()) {
                                ToastUtil.toastCenter(this, R.string.tip_editor_empty);
                                return;
                            }
                            // With Bluetooth on, the flow goes to the location permission, then
                            // requestPrint. Otherwise the system enable prompt is shown, and its
                            // OK result continues to the same permission request.
                            if (BluetoothKit.isBluetoothEnable()) {
                                requestPermissions(
                                        PERMISSION_LOCATION,
                                        new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                                        R.string.permission_location);
                            } else {
                                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RequestCode.REQUEST_CODE_BLUETOOTH);
                            }
                        });
    }

    private void initExpand() {
        // The panel needs the editor to read and change the selected element, and the activity to
        // start pickers such as selectTypeface.
        mExpandLayout.setEditor(mEditor);
        mExpandLayout.getManager().bindActivity(this);
        View contentView = findViewById(R.id.cl_content_view);
        // The content view is made focusable in touch mode so it can take focus. It is then handed
        // to the panel's manager.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        mExpandLayout.getManager().bindActivity(this);
        mExpandLayout.getManager().bindContentView(contentView);
    }

    private void initData() {
        Intent intent = getIntent();
        // An id of 0 means a blank label. Any other value loads that saved template through
        // TempletLoader.
        mTemplateId = intent.getLongExtra(KEY_TEMPLET_ID, 0);
        mIsFromShare = getIntent().getBooleanExtra(EXTRA_IS_FROM_SHARE, false);
        mCurrentEditorType = intent.getIntExtra(EXTRA_EDITOR_TYPE, 274);
        if (mTemplateId == 0) {
            mLabelProperty = (LabelProperty) intent.getSerializableExtra("LabelProperty");
            // Without a LabelProperty a blank label has no size, so the activity finishes. The
            // return only ends initData; onCreate still runs initViewStub and initGuideView.
            if (mLabelProperty == null) {
                finish();
                return;
            }
            // A blank label is sized, titled as (width*height)name and given its background before
            // any element is added.
            setDimen(mLabelProperty.width, mLabelProperty.height);
            setTitle("(" + mLabelProperty.width + "*" + mLabelProperty.height + ")" + mLabelProperty.name);
            mQslEditor.setBackground(mLabelProperty.path);
        } else {
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(R.string.analyzing);
            loadingDialog.show();
            // TempletLoader fills mEditor page by page. Its callbacks use runOnUiThread for view
            // work, so they are treated as possibly off the main thread.
            new TempletLoader(mEditor)
                    .loader(
                            mTemplateId,
                            new TempletLoader.LoadCompleteListener() {
                                @Override
                                public void onLoadPageComplete(final Templet templet) {
                                    mIsTemplet = templet.isDownload;
                                    // The template's fields are copied into a fresh LabelProperty,
                                    // so save, print and settings work the same as for a blank
                                    // label.
                                    mLabelProperty = new LabelProperty();
                                    mLabelProperty.width = templet.width;
                                    mLabelProperty.height = templet.height;
                                    mLabelProperty.paperType = templet.paperType;
                                    mLabelProperty.direction = templet.degree;
                                    mLabelProperty.name = templet.name;
                                    mLabelProperty.path = templet.bgPath;
                                    mEditor.id = templet.id;
                                    runOnUiThread(() -> {
                                        setDimen(templet.width, templet.height);
                                        setTitle("(" + templet.width + "*" + templet.height + ")" + templet.name);
                                    });
                                    // A template with no background keeps the default canvas, and
                                    // no background setup is done.
                                    if (templet.bgPath == null) {
                                        return;
                                    }
                                    // A remote background is downloaded to the template's local
                                    // background file. After download, both the canvas and
                                    // mLabelProperty.path point to the local copy. On a download
                                    // error the remote path stays in mLabelProperty.path.
                                    if (templet.bgPath.contains("http")) {
                                        GlideUtil.download(
                                                templet.bgPath,
                                                FileManager.getTempletBgFile(mTemplateId),
                                                new GlideUtil.DownloadStateChangeListener() {
                                                    @Override
                                                    public void onComplete(String path) {
                                                        runOnUiThread(() -> {
                                                            mQslEditor.setBackground(path);
                                                            mLabelProperty.path = path;
                                                        });
                                                    }

                                                    @Override
                                                    public void onException(Throwable throwable) {
                                                    }
                                                });
                                    } else {
                                        runOnUiThread(() -> mQslEditor.setBackground(templet.bgPath));
                                    }
                                }

                                @Override
                                public void onLoadComplete(boolean isSuccess) {
                                    runOnUiThread(() -> {
                                        loadingDialog.dismiss();
                                        // checkPager runs once all pages have loaded, after the
                                        // dialog closes, so the page controls match the loaded
                                        // page count.
                                        mEditor.checkPager();
                                        if (isSuccess) {
                                            // After a successful load the editor id moves from the
                                            // template's id (set above) to the current time. Later
                                            // saves are therefore written under a new id.
                                            mEditor.id = System.currentTimeMillis();
                                        }
                                    });
                                }

                                @Override
                                public void onLoadPageError() {
                                    // On a page load error only the dialog is closed. The editor
                                    // keeps whatever was loaded.
                                    runOnUiThread(loadingDialog::dismiss);
                                }
                            });
        }
    }

    private void initViewStub() {
        mViewStub = findViewById(R.id.vs_preview);
    }

    @Override
    protected void initToolBar() {
        // Both icons are added to the toolbar set up by the superclass. The Print text starts GONE
        // and appears only in preview mode.
        super.initToolBar();
        mSlEditList = findViewById(R.id.sl_editlist);
        mIvRightButton = new ImageView(this);
        mIvRightButton.setImageResource(R.mipmap.editor_list_icon_hide);
        mIvRightButton.setOnClickListener(
                v -> {
                    // Toggles the edit tool list between VISIBLE and GONE and swaps the icon to
                    // show the next action.
                    if (!mIsListShow) {
                        mIsListShow = true;
                        mIvRightButton.setImageResource(R.mipmap.editor_list_icon_hide);
                        mSlEditList.setVisibility(View.VISIBLE);
                    } else {
                        mIsListShow = false;
                        mIvRightButton.setImageResource(R.mipmap.editor_list_icon_show);
                        mSlEditList.setVisibility(View.GONE);
                    }
                    MobclickAgent.onEvent(EditorActivity.this, "ac_edit_toolShowAndHide");
                });
        addRightIcon(mIvRightButton);

        mTvPrint = new TextView(this);
        mTvPrint.setText(R.string.print);
        mTvPrint.setTextSize(14);
        mTvPrint.setTextColor(getResources().getColor(R.color.theme_text_accent));
        mTvPrint.setVisibility(View.GONE);
        mTvPrint.setOnClickListener(
                v -> {
                    // The preview left the editor on the last captured page, so the page number is
                    // reset before requestPrint. This button goes to requestPrint directly,
                    // without the Bluetooth and permission steps of the navbar button.
                    mEditor.resetPageNum();
                    requestPrint();
                });
        addRightIcon(mTvPrint);
    }

    private void setDimen(int width, int height) {
        // width and height are in millimetres. The canvas is laid out at printer-dot size and
        // scaled to fit the screen less 28dp. The rulers get screen pixels per millimetre.
        int screenWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(28);
        // For example, a 1080px screen less 84px gives 996px. A 50mm label then gives a ruler
        // scale of 996/50 = 19.92px per mm.
        float scale = (float) screenWidth / (float) width;
        ViewGroup.LayoutParams layoutParams = mEditor.getLayoutParams();
        layoutParams.width = PrinterKit.mm2dot(width);
        layoutParams.height = PrinterKit.mm2dot(height);
        // The editor scale is screen pixels per printer dot. If mm2dot(50) were 400 dots, the
        // scale would be 996/400 = 2.49.
        mEditor.setScale((float) screenWidth / Float.valueOf(layoutParams.width));
        mEditor.setLayoutParams(layoutParams);
        mRulerHor.setLength(width, scale);
        mRulerVer.setLength(height, scale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on every result, including cancelled ones, before the result code is checked. This
        // re-enables requestPrint after PrintActivity returns by any route.
        PrintActivity.isOpen = false;
        // Cancelled or failed child screens are ignored, so none of the cases below runs without
        // data.
        if (resultCode != RESULT_OK) {
            return;
        }
        List<String> res;
        LoadingDialog loadingDialog;
        switch (requestCode) {
            case RequestCode.REQUEST_CODE_IMAGE_PICKER:
                // 插入图片
                res = Matisse.obtainPathResult(data);
                // Only the first path is used, which matches maxSelectable(1) in the gallery
                // request. The new image opens in the panel.
                mExpandLayout.clickEvent(mEditor.addImage(res.get(0)), true);
                break;
            case RequestCode.REQUEST_CODE_ICON_PICKER:
                // 插入图标
                String path = data.getExtras().getString("path");
                // Icons are added without opening the panel, unlike images.
                mEditor.addIcon(path);
                break;
            case RequestCode.REQUEST_CODE_TYPEFACE_PICKER:
                // 设置字体
                long id = data.getExtras().getLong("Typeface");
                // The chosen typeface id goes to the panel, which applies it to the selected
                // element.
                mExpandLayout.setTypeface(id);
                break;
            case RequestCode.REQUEST_CODE_SCANNER:
                // 扫描结果
                String scanResult = data.getExtras().getString("scan_result");
                // Scanned content goes through CreateDialog, where the user chooses text, barcode
                // or QR code.
                showCreate(scanResult, getString(R.string.scan_result));
                break;
            case RequestCode.REQUEST_CODE_LABEL_PROPERTY:
                // The edited label settings replace the current ones, and the canvas size, rulers,
                // title and background are redone from them.
                mLabelProperty = (LabelProperty) data.getSerializableExtra("LabelProperty");
                setDimen(mLabelProperty.width, mLabelProperty.height);
                setTitle(
                        "(" + mLabelProperty.width + "*" + mLabelProperty.height + ")" + mLabelProperty.name);
                mQslEditor.setBackground(mLabelProperty.path);
                break;
            case RequestCode.REQUEST_CODE_LABEL_PRINT:
                // Printer state comes from static PrinterInfo flags. An open cover or an empty
                // paper supply stops the print with an alert before any print settings are
                // applied.
                if (!PrinterInfo.isCoverClosed) {
                    AlertDialog coverDialog = new AlertDialog(this);
                    coverDialog.setTitle(R.string.alert_title_cover_open);
                    coverDialog.setMessage(R.string.alert_msg_cover_open);
                    coverDialog.setButton(R.string.understand);
                    coverDialog.show();
                    return;
                }
                if (!PrinterInfo.hasPaper) {
                    AlertDialog paperDialog = new AlertDialog(this);
                    paperDialog.setTitle(R.string.alert_title_out_of_paper);
                    paperDialog.setMessage(R.string.alert_msg_out_of_paper);
                    paperDialog.setButton(R.string.understand);
                    paperDialog.show();
                    return;
                }
                // The selection is cleared before the editor is handed to PrintService, so no
                // element is left in the selected state while printing.
                mEditor.clearSelected(null);
                final PrintDialog printDialog = new PrintDialog(this);
                printDialog.show();
                // Paper type and direction come from the label. Concentration comes from the print
                // screen and defaults to 0 if missing.
                PrinterKit.setPaperType(mLabelProperty.paperType);
                PrinterKit.setConcentration(
                        data.getIntExtra("PRINT_CONCENTRATION", 0));
                PrinterKit.setPrintDirection(mLabelProperty.direction);
                PrintService printService = new PrintService(mEditor);
                // Auto paging, copy count (default 1) and page (default 1) come from
                // PrintActivity's result.
                printService.setAutoPage(data.getBooleanExtra("AUTO_PAGING", false));
                final int printCount = data.getIntExtra("PRINT_COUNT", 1);
                printService.setPrintCount(printCount);
                printService.setPrintPage(data.getIntExtra("PRINT_PAGE", 1));
                printService.setPrintStateListener(new PrintService.PrintStateListener() {
                    @Override
                    public void onComplete() {
                        // After a successful print the label is recorded. With no token it goes
                        // through the local save; otherwise saveV2 runs with the copy count. A
                        // fresh time-based id makes each print a separate record, and null means
                        // no save callback.
                        Saver saver = new Saver();
                        if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
                            saver.save(System.currentTimeMillis(), mLabelProperty, mEditor, null);
                        } else {
                            saver.saveV2(System.currentTimeMillis(), mCurrentEditorType, mTemplateId, mLabelProperty, mEditor, null, printCount);
                        }
                        runOnUiThread(() -> {
                            printDialog.dismiss();
                            MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                            messageDialog.setMessage(R.string.print_success);
                            messageDialog.show();
                            MobclickAgent.onEvent(
                                    EditorActivity.this, "ac_all_printSuccess");
                            if (mIsTemplet) {
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_template_printSuccess");
                            } else {
                                MobclickAgent.onEvent(
                                        EditorActivity.this, "ac_new_printSuccess");
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // A print error only closes the progress dialog and shows no message.
                        runOnUiThread(printDialog::dismiss);
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(
                                () -> {
                                    printDialog.dismiss();
                                    MessageDialog messageDialog = new MessageDialog(EditorActivity.this);
                                    messageDialog.setMessage(R.string.print_canceled);
                                    messageDialog.show();
                                });
                    }
                });
                // The start analytics events are logged as soon as printing begins, whatever the
                // outcome.
                printService.print();
                MobclickAgent.onEvent(this, "ac_all_print");
                if (mIsTemplet) {
                    MobclickAgent.onEvent(this, "ac_template_print");
                } else {
                    MobclickAgent.onEvent(this, "ac_new_print");
                }
                break;
            case RequestCode.REQUEST_CODE_EXCEL:
                // 导入Excel
                String excelName = data.getExtras().getString("NAME");
                // The Excel file name is read from the extras. The whole Intent is also passed,
                // because bindExcelColumns reads the column choices from it.
                loadExcel(excelName, data);
                break;
            case RequestCode.REQUEST_CODE_OCR:
                // 识别拍照结果
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMessage(R.string.recognizing);
                loadingDialog.show();
                BaiduOCR.recognize(
                        this,
                        new BaiduOCR.RecognizeResultListener() {
                            @Override
                            public void onResult(final String data) {
                                runOnUiThread(
                                        () -> {
                                            Intent intent =
                                                    new Intent(getApplicationContext(), ResultActivity.class);
                                            intent.putExtra("ocr_result", data);
                                            startActivityForResult(intent, RequestCode.REQUEST_CODE_OCR_EDITOR);
                                            loadingDialog.dismiss();
                                        });
                            }

                            @Override
                            public void onError() {
                                runOnUiThread(loadingDialog::dismiss);
                            }
                        });
                break;
            case RequestCode.REQUEST_CODE_BLUETOOTH:
                // Bluetooth has just been turned on, so the print flow carries on from the
                // location permission, as the print button does.
                requestPermissions(
                        PERMISSION_LOCATION,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                        R.string.permission_location);
                break;
            case RequestCode.REQUEST_CODE_OCR_EDITOR:
                // 拍照识别成功，打开保存界面
                String dataString = data.getExtras().getString("OCR_RESULT");
                // The recognized text is trimmed. Blank text shows a toast instead of the create
                // dialog.
                if (TextUtils.isEmpty(dataString.trim())) {
                    ToastUtil.toastCenter(this, R.string.fail_to_recognize);
                    return;
                }
                showCreate(dataString.trim(), getString(R.string.save_and_generate));
                break;
            case RequestCode.REQUEST_CODE_ASR_EDITOR:
                // 语音识别
                String speechData = data.getExtras().getString("OCR_RESULT");
                showCreate(speechData, getString(R.string.save_and_generate));
                break;
            default:
                // Any OK result for a request code not listed here throws. A new
                // startActivityForResult caller needs a case of its own.
                throw new IllegalStateException("Unexpected value: " + requestCode);
        }
    }

    private void showCreate(String content, String name) {
        CreateDialog createDialog = new CreateDialog(this);
        createDialog.setTitle(name);
        createDialog.setContent(content);
        // The text option always adds the content. Barcode and QR code reject empty content with a
        // toast, and the dialog stays open.
        createDialog.setSelectListener(
                new CreateDialog.SelectListener() {
                    @Override
                    public void onText() {
                        mEditor.addText(content, true);
                        createDialog.dismiss();
                    }

                    @Override
                    public void onBarcode() {
                        if (StringUtil.isEmpty(content)) {
                            ToastUtil.toastCenter(EditorActivity.this, R.string.tip_content_null);
                            return;
                        }
                        // addBarcode returns null when it cannot make a barcode from the content.
                        // The dialog then stays open and shows an error toast.
                        if (mEditor.addBarcode(content) != null) {
                            createDialog.dismiss();
                        } else {
                            ToastUtil.toastCenter(EditorActivity.this, R.string.tip_create_barcode_error);
                        }
                    }

                    @Override
                    public void onQrcode() {
                        if (StringUtil.isEmpty(content)) {
                            ToastUtil.toastCenter(EditorActivity.this, R.string.tip_content_null);
                            return;
                        }
                        mEditor.addQrcode(content);
                        createDialog.dismiss();
                    }
                });
        createDialog.show();
    }

    private void loadExcel(final String excelName, Intent bindData) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(R.string.analyzing);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The sheet is parsed on an io thread. Editor changes and column binding are handed to the
        // UI thread. A null parse result shows a toast.
        Observable.create(
                emitter -> {
                    List excel =
                            ExcelParser.readExcel(FileManager.getExcelFile(excelName).getPath());
                    if (excel != null) {
                        runOnUiThread(
                                () -> {
                                    // The editor and the panel must both know the sheet before
                                    // bindExcelColumns sets element modes and column indexes that
                                    // refer to it.
                                    mEditor.setExcel(excelName, excel);
                                    mExpandLayout.setExcel(excelName);
                                    bindExcelColumns(bindData, excel);
                                });
                        loadingDialog.dismiss();
                    } else {
                        loadingDialog.dismiss();
                        runOnUiThread(
                                () -> ToastUtil.toastCenter(this, R.string.tip_excel_error));
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Adds one element for each column chosen in BindExcelActivity, bound to that column as text,
     * QR code or barcode, one below the other. With the header option the column name goes in
     * front of each; with the table option the columns are the cells of one table row instead.
     */
    private void bindExcelColumns(Intent data, List<List<String>> excel) {
        List<ExcelColumnEntity> columns =
                (List<ExcelColumnEntity>) data.getSerializableExtra(BindExcelActivity.EXTRA_SELECTED_LIST);
        // Row 0 is taken as the header row and row 1 gives each element its first content, so a
        // sheet needs at least two rows. Without chosen columns nothing is added.
        if (columns == null || columns.isEmpty() || excel.size() < 2) {
            return;
        }
        if (data.getBooleanExtra(BindExcelActivity.EXTRA_CREATE_GRID, false)) {
            // Table mode makes one row with a cell per chosen column. The row is a third of the
            // label height in dots, and each column starts at an equal share of the width.
            int width = PrinterKit.mm2dot(mLabelProperty.width);
            DragGridLayout grid = mEditor.addBindExcelGrid(1, columns.size(),
                    PrinterKit.mm2dot(mLabelProperty.height) / 3, width / columns.size());
            for (int i = 0; i < columns.size(); i++) {
                // The table starts its padding in from the left edge and keeps as much on the right.
                grid.setColWidth(i, (float) (width - 2 * grid.getPaddingLeft()) / columns.size());
                IProgress cell = (IProgress) grid.getChildAt(i);
                // Cell i is switched to Excel mode and bound to column i's sheet index, so it
                // follows the sheet as rows change.
                mEditor.setExcelMode(cell);
                mEditor.setExcelColIndex(cell, columns.get(i).columnIndex);
            }
            return;
        }
        boolean showHeader = data.getBooleanExtra(BindExcelActivity.EXTRA_SHOW_HEADER, false);
        // With headers, values start a third of the way across and the names sit at x=0. Rows are
        // spaced by the label height divided by the column count. For example, 240 dots and 3
        // columns gives y = 0, 80 and 160.
        int x = showHeader ? PrinterKit.mm2dot(mLabelProperty.width) / 3 : 0;
        int step = PrinterKit.mm2dot(mLabelProperty.height) / columns.size();
        for (int i = 0; i < columns.size(); i++) {
            ExcelColumnEntity column = columns.get(i);
            String content = excel.get(1).get(column.columnIndex);
            if (showHeader) {
                mEditor.addBindExcelText(column.columnName, 0, i * step);
            }
            DragView view;
            // Transcoding type 2 makes a QR code and 3 makes a barcode with the column's barcode
            // type. Any other value makes text.
            switch (column.transcodingType) {
                case 2:
                    view = mEditor.addBindExcelQrcode(content, x, i * step);
                    break;
                case 3:
                    view = mEditor.addBindExcelBarcode(content, x, i * step, column.barcodeType);
                    break;
                default:
                    view = mEditor.addBindExcelText(content, x, i * step);
                    break;
            }
            // A null view, such as a barcode that could not be made from the content, is skipped,
            // so only elements that were created get bound to a column.
            if (view != null) {
                IProgress progress = (IProgress) view.getView();
                mEditor.setExcelMode(progress);
                mEditor.setExcelColIndex(progress, column.columnIndex);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        switch (requestCode) {
            case RequestCode.REQUEST_CODE_PERMISSION_WRITE:
                // 权限允许后，打开图库
                Matisse.from(EditorActivity.this)
                        .captureStrategy(
                                new CaptureStrategy(
                                        true,
                                        "com.project.aimotech.phomemom110.fileprovider",
                                        "capture"))
                        .maxSelectable(1)
                        .forResult(RequestCode.REQUEST_CODE_IMAGE_PICKER);
                break;
            case RequestCode.REQUEST_CODE_PERMISSION_CAMERA:
                // 权限允许后，打开扫描界面
                startActivityForResult(
                        new Intent(this, ScannerActivity.class)
                                .putExtra("LABEL_NAME", getTitles())
                                .putExtra("show_album", true),
                        RequestCode.REQUEST_CODE_SCANNER);
                break;
            case RequestCode.REQUEST_CODE_PERMISSION_CAMERA_OCR:
                // 打开拍照界面
                if (!BaiduOCR.checkTokenStatus()) {
                    return;
                }
                // CameraActivity writes the photo to pic.jpg in the app's files directory. Its OK
                // result starts recognition under REQUEST_CODE_OCR.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra(
                        "outputFilePath", new File(getFilesDir(), "pic.jpg").getAbsolutePath());
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, RequestCode.REQUEST_CODE_OCR);
                break;
            case RequestCode.REQUEST_CODE_PERMISSION_RECORD_AUDIO:
                // 权限允许后，打开语音识别界面
                startActivityForResult(new Intent(this, SpeechRecognizeActivity.class), RequestCode.REQUEST_CODE_ASR_EDITOR);
                break;
            // This request comes from both the print button and the Bluetooth enable result.
            case PERMISSION_LOCATION:
                // 权限允许后，请求打印
                requestPrint();
                break;
            default:
                break;
        }
    }

    private void requestPrint() {
        // With no printer connected, the printer list opens with Request_Connect and no result is
        // awaited, so the user taps print again after connecting.
        if (PrinterInfo.isConnect) {
            // The static isOpen flag stops a second PrintActivity from opening while one is up.
            // onActivityResult clears it.
            if (!PrintActivity.isOpen) {
                PrintActivity.isOpen = true;
                Intent intent = new Intent(this, PrintActivity.class);
                // The page count is sent so the print screen can offer a page choice. It comes
                // back as PRINT_PAGE.
                intent.putExtra("PRINT_PAGE", mEditor.getPageCount());
                startActivityForResult(intent, RequestCode.REQUEST_CODE_LABEL_PRINT);
            }
        } else {
            Intent intent = new Intent(this, PrinterListActivity.class);
            intent.putExtra("Request_Connect", true);
            startActivity(intent);
        }
    }

    public void selectTypeface(View view) {
        // -1 is sent when the view has no long tag. A null or non-Long tag throws on the cast or
        // unboxing, and the exception is caught.
        long id = -1;
        try {
            id = (long) view.getTag();
        } catch (Exception e) {
            // Do nothing
        }
        Intent intent = new Intent(this, TypefaceManageActivity.class);
        intent.putExtra("Typeface", id);
        startActivityForResult(intent, RequestCode.REQUEST_CODE_TYPEFACE_PICKER);
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: first the preview (page number, toolbar and title
        // restored), then the open property panel, and only then the screen itself.
        if (mViewPreivew != null && mViewPreivew.getVisibility() == View.VISIBLE) {
            mEditor.resetPageNum();
            mViewStub.setVisibility(View.GONE);
            mIvRightButton.setVisibility(View.VISIBLE);
            mTvPrint.setVisibility(View.GONE);
            mTvTitle.setText("(" + mLabelProperty.width + "*" + mLabelProperty.height + ")" + mLabelProperty.name);
        } else if (mExpandLayout.getVisibility() == View.VISIBLE) {
            mExpandLayout.getManager().hideExpand();
        } else {
            // Only changed labels ask about saving. Saving finishes as soon as save() is called,
            // while the save keeps running on its io thread.
            if (mEditor.hasChange()) {
                AskSaveDialog askSaveDialog = new AskSaveDialog(this);
                askSaveDialog.setSelectListener(
                        new AskSaveDialog.SelectListener() {
                            @Override
                            public void onSave() {
                                save(false);
                                finish();
                            }

                            @Override
                            public void onSaveAs() {
                                // Save-as finishes only after a name is entered, and writes the
                                // copy under a new time-based id.
                                saveAs(newName -> {
                                    mLabelProperty.name = newName;
                                    setTitle("(" + mLabelProperty.width + "*" + mLabelProperty.height + ")" + newName);
                                    mEditor.id = System.currentTimeMillis();
                                    save(true);
                                    finish();
                                });
                            }

                            @Override
                            public void onCancel() {
                                // Calls the superclass directly, so this override's checks are
                                // skipped and the activity closes without saving.
                                EditorActivity.super.onBackPressed();
                            }
                        });
                askSaveDialog.show();
                return;
            }
            super.onBackPressed();
        }
    }

    private void saveAs(InputDialog.CompleteListener listener) {
        InputDialog dialog = new InputDialog(this);
        dialog.setCompleteListener(listener);
        dialog.show();
        // The keyboard is requested 300 ms after the dialog is shown, once its input field can
        // take focus. The navbar is used only to post the delay.
        mClNavbar.postDelayed(dialog::showKeyboard, 300);
        MobclickAgent.onEvent(this, "ac_edit_saveAs");
    }

    private void save(boolean isSaveAs) {
        if (isOffline) { // 离线
            // The selection is cleared before writing. An editor with no id gets a time-based one,
            // so the record has a key.
            mEditor.clearSelected(null);
            if (mEditor.id == 0) {
                mEditor.id = System.currentTimeMillis();
            }
            // The local save runs on an io thread. Its success and failure toasts are posted back
            // to the UI thread.
            Observable
                    .create(emitter ->
                            new Saver().save(
                                    mEditor.id,
                                    mLabelProperty,
                                    mEditor,
                                    new Saver.SaveListener() {
                                        @Override
                                        public void saveComplete() {
                                            runOnUiThread(() -> {
                                                        ToastUtil.toastCenter(
                                                                EditorActivity.this, R.string.save_success);
                                                    });
                                        }

                                        @Override
                                        public void saveError() {
                                            runOnUiThread(() -> ToastUtil.toastCenter(
                                                    EditorActivity.this, R.string.save_failed));
                                        }
                                    }))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        } else {
            mEditor.clearSelected(null);
            if (mEditor.id == 0) {
                mEditor.id = System.currentTimeMillis();
            }
            getLoadingDialog().setMessage(R.string.saving);
            getLoadingDialog().show();
            // saveV2 gets a template id of 0 for shared templates and for save-as, which makes a
            // new record. For example, template 42 saved normally sends 42, and the same label
            // saved as a copy sends 0. The last argument is 0 here, while the print path sends the
            // copy count.
            Observable.create(
                            e -> new Saver().saveV2(mEditor.id, mCurrentEditorType, mIsFromShare ? 0 : isSaveAs ? 0 : mTemplateId, mLabelProperty, mEditor, new Saver.SaveListener() {
                                @Override
                                public void saveComplete() {
                                    // RESULT_OK tells the calling screen that the label was saved,
                                    // so it can refresh.
                                    setResult(RESULT_OK);
                                    runOnUiThread(() -> {
                                        ToastUtil.toastCenter(EditorActivity.this, R.string.save_success);
                                        getLoadingDialog().dismiss();
                                    });
                                }

                                @Override
                                public void saveError() {
                                    runOnUiThread(() -> {
                                        ToastUtil.toastCenter(EditorActivity.this, R.string.save_failed);
                                        getLoadingDialog().dismiss();
                                    });
                                    getLoadingDialog().dismiss();
                                }
                            }, 0))
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
        // Logged when the save starts, on both paths, whatever the save's outcome.
        MobclickAgent.onEvent(this, "ac_edit_save");
    }
}
