/*
 * Lets the user enter a label's name, width, height, print direction, paper type and optional
 * background image, then hands the result on. initData reads a LabelProperty from the launching
 * intent. If one is present, the screen is in result mode and confirming returns the edited
 * property to the caller. If not, it starts from the default property and confirming opens
 * EditorActivity with it. getLabelProperty checks the form and writes it into the single shared
 * mLabelProperty. The background path in that same object is set by the image picker and cleared
 * by the clear button.
 */
package com.project.aimotech.phomemom110.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;
import com.project.aimotech.phomemom110.editor.EditorActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;

/**
 * Builds on StateActivity, which supplies the initToolBar, mTvTitle, addRightIcon,
 * requestPermissions and onPermissionsGranted hooks used here.
 */
public class NewLabelActivity extends StateActivity {
    /**
     * Intent extra that is set to true only when the guide's next-step button opens the editor.
     */
    public static final String KEY_SHOW_GUIDE = "SHOW_GUIDE";
    /**
     * Intent extra key under which the LabelProperty is both received and sent out.
     */
    public static final String LABEL_PROPERTY = "LabelProperty";

    private RadioGroup                      mRgDirection;
    private RadioGroup                      mRgPaperType;
    private EditText                        mEtName;
    private EditText                        mEtWidth;
    private EditText                        mEtHeight;
    private TextView                        mTvSelectBg;
    private TextView                        mTvClearBg;
    /**
     * Set in initData when a property arrived in the intent; the confirm icon uses it to choose
     * between setResult and starting the editor.
     */
    private boolean                         mIsForResult;
    private ViewGroup                       clEditorArea;
    /**
     * This one object is filled by initData, has its path changed by the background handlers, and
     * is overwritten field by field and returned by getLabelProperty.
     */
    private LabelProperty                   mLabelProperty;//获得从编辑器传过来的标签属性

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initToolBar sets the title to new_label and initData may replace it with
        // label_setting, and initData needs the views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_new_label_activity);
        initToolBar();
        initView();
        initData();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        ImageView rightIcon = new ImageView(this);
        // getLabelProperty shows a toast and returns null on invalid input, so in that case
        // nothing happens and the screen stays open for correction.
        rightIcon.setOnClickListener(v -> {
            LabelProperty property = getLabelProperty();
            if (property != null) {
                if (mIsForResult) {
                    Intent intent = new Intent();
                    intent.putExtra(LABEL_PROPERTY, property);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.putExtra(LABEL_PROPERTY, property);
                    // 273 is the editor_type sent whenever a new label opens the editor; the
                    // guide's next-step button sends the same value.
                    intent.putExtra("editor_type", 273);
                    startActivity(intent);
                    finish();
                }
            }
        });
        rightIcon.setImageResource(R.mipmap.common_icon_confirm);
        addRightIcon(rightIcon, ScreenUtil.dp2px(35));
        mTvTitle.setText(R.string.new_label);
    }

    private void initView() {
        mEtName = findViewById(R.id.et_name);
        mEtWidth = findViewById(R.id.et_width);
        mEtHeight = findViewById(R.id.et_height);

        mRgDirection = findViewById(R.id.rg_direction);
        mRgPaperType = findViewById(R.id.rg_paper_type);

        mTvSelectBg = findViewById(R.id.tv_select_bg);
        mTvClearBg = findViewById(R.id.tv_clear_bg);
        clEditorArea = findViewById(R.id.cl_editor_area);

        // Clearing only drops the stored path and disables this button; it is enabled again after
        // a new image is picked.
        mTvClearBg.setOnClickListener(v -> {
            mLabelProperty.path = null;
            mTvClearBg.setEnabled(false);
        });
        mTvSelectBg.setOnClickListener(v -> {
            // The picker opens only from onPermissionsGranted once access is granted, but the
            // analytics event is logged on every tap.
            requestPermissions(PERMISSION_WRITE,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , R.string.permission_write);
            MobclickAgent.onEvent(this, "ac_edit_setLabelBgImg");
        });
    }

    //显示创建新标签的界面指引
    private void showGuideView(boolean isShow) {
        // Passing false does nothing; the guide label below lets the library skip a guide it has
        // already shown.
        if (isShow) {
            HighlightOptions highlightOptions = new HighlightOptions.Builder()
                    .setOnHighlightDrewListener((canvas, rectF) -> {
                        Paint mPaint = new Paint();
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setAntiAlias(true);
                        mPaint.setStrokeWidth(ScreenUtil.dp2px(2));
                        mPaint.setColor(Color.parseColor("#ffffff"));
                        mPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
                        canvas.drawRect(rectF.left - 10, rectF.top - 10, rectF.right + 10, rectF.bottom + 10, mPaint);
                    }).setRelativeGuide(new RelativeGuide(R.layout.guide_layout_create_new_label, Gravity.BOTTOM))
                    .build();
            NewbieGuide.with(this)
                    .anchor(getWindow().getDecorView())
                    .setLabel("createNewLabel")//防止重复引导
                    .addGuidePage(GuidePage.newInstance()
                            .addHighLightWithOptions(clEditorArea, highlightOptions)
                            .setLayoutRes(R.layout.guide_layout_bottom_next_step, R.id.btn_next_step)
                            .setEverywhereCancelable(false)
                            .setOnLayoutInflatedListener((view, controller) -> {
                                Button btnNext = view.findViewById(R.id.btn_next_step);
                                // Builds the label the same way as the confirm icon, but also
                                // flags KEY_SHOW_GUIDE so the editor knows the guide is in
                                // progress.
                                btnNext.setOnClickListener((v) -> {
                                    LabelProperty property = getLabelProperty();
                                    Intent intent = new Intent(this, EditorActivity.class);
                                    intent.putExtra("editor_type", 273);
                                    intent.putExtra(NewLabelActivity.LABEL_PROPERTY, property);
                                    intent.putExtra(KEY_SHOW_GUIDE, true);
                                    startActivity(intent);
                                    finish();
                                });
                            })
                    )
                    .show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Opens a single-image picker with camera capture through the app's file provider; the
        // chosen path comes back in onActivityResult under REQUEST_CODE_IMAGE_PICKER.
        Matisse.from(this)
                .captureStrategy(new CaptureStrategy(true, "com.project.aimotech.phomemom110.fileprovider", "capture"))
                .maxSelectable(1)
                .forResult(RequestCode.REQUEST_CODE_IMAGE_PICKER);
    }

    private void initData() {
        // A missing extra yields null, which marks this as a brand-new label rather than an edit.
        mLabelProperty = (LabelProperty) getIntent().getSerializableExtra(LABEL_PROPERTY);
        if (mLabelProperty != null) {
            mIsForResult = true;//获取到了属性,代表这是编辑界面传来的属性
            mTvTitle.setText(R.string.label_setting);
        } else {
            // New labels start from the default property, and the cardView_2 section is hidden; it
            // is shown only when editing.
            mLabelProperty = LabelProperty.getDafaultProperty();
            findViewById(R.id.cardView_2).setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(mLabelProperty.name))
            mEtName.setText(mLabelProperty.name);
        mEtName.setOnFocusChangeListener((view, b) -> {
            if (b) {
                // Posting delays the cursor move until this focus change has been handled, so the
                // caret ends after the text, e.g. at index 2 for "40".
                mEtName.post(() -> mEtName.setSelection(mEtName.getText().length()));
            }
        });

        // The stored int is shown as text, e.g. 40 becomes "40", and getLabelProperty parses it
        // back.
        String width = String.valueOf(mLabelProperty.width);
        mEtWidth.setText(width);
        mEtWidth.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mEtWidth.post(() -> mEtWidth.setSelection(mEtWidth.getText().length()));
            }
        });

        String height = String.valueOf(mLabelProperty.height);
        mEtHeight.setText(height);
        mEtHeight.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mEtHeight.post(() -> mEtHeight.setSelection(mEtHeight.getText().length()));
            }
        });

        // Maps degrees to buttons; any value other than 0, 90, 180 or 270 leaves the group as the
        // layout set it.
        switch (mLabelProperty.direction) {
            case 0:
                mRgDirection.check(R.id.rb_direction_0);
                break;
            case 90:
                mRgDirection.check(R.id.rb_direction_90);
                break;
            case 180:
                mRgDirection.check(R.id.rb_direction_180);
                break;
            case 270:
                mRgDirection.check(R.id.rb_direction_270);
                break;
            default:
                break;
        }

        // Paper type codes 0 to 3 map to continuous, hole, intermittent and black; other codes
        // check nothing.
        switch (mLabelProperty.paperType) {
            case 0:
                mRgPaperType.check(R.id.rb_continuous);
                break;
            case 1:
                mRgPaperType.check(R.id.rb_hole);
                break;
            case 2:
                mRgPaperType.check(R.id.rb_intermittent);
                break;
            case 3:
                mRgPaperType.check(R.id.rb_black);
                break;
        }

        // The clear button is usable only while a background path is stored.
        if (mLabelProperty.path == null) {
            mTvClearBg.setEnabled(false);
        } else {
            mTvClearBg.setEnabled(true);
        }
    }

    //将用户设置的属性返回
    private LabelProperty getLabelProperty() {
        // Checks run in the order name, width, height. The first failure shows a toast and returns
        // null, but fields checked before it have already been written into mLabelProperty.
        String name = mEtName.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            Toast.makeText(this, R.string.label_name_left_blank, Toast.LENGTH_SHORT).show();
            return null;
        } else
            mLabelProperty.name = name;

        String width = mEtWidth.getText().toString().trim();
        if (StringUtil.isEmpty(width)) {
            Toast.makeText(this, R.string.width_empty, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            // Accepts 1 to MAX_LABEL_SIZE inclusive; "0" fails the lower bound and shows
            // width_out_of_range.
            int widthInt = Integer.parseInt(width);
            if (widthInt < 1 || widthInt > LabelProperty.MAX_LABEL_SIZE) {
                Toast.makeText(this, R.string.width_out_of_range, Toast.LENGTH_SHORT).show();
                return null;
            } else
                mLabelProperty.width = widthInt;
        }

        String height = mEtHeight.getText().toString().trim();
        if (StringUtil.isEmpty(height)) {
            Toast.makeText(this, R.string.height_empty, Toast.LENGTH_SHORT).show();
            return null;
        } else {
            int heightInt = Integer.parseInt(height);
            if (heightInt < 1 || heightInt > LabelProperty.MAX_LABEL_SIZE) {
                Toast.makeText(this, R.string.height_out_of_range, Toast.LENGTH_SHORT).show();
                return null;
            } else
                mLabelProperty.height = Integer.parseInt(height);
        }

        // Reverses the initData mapping. If no button is checked the id is -1, which falls to
        // default and keeps the previous direction.
        switch (mRgDirection.getCheckedRadioButtonId()) {
            case R.id.rb_direction_0:
                mLabelProperty.direction = 0;
                break;
            case R.id.rb_direction_90:
                mLabelProperty.direction = 90;
                break;
            case R.id.rb_direction_180:
                mLabelProperty.direction = 180;
                break;
            case R.id.rb_direction_270:
                mLabelProperty.direction = 270;
                break;
            default:
                break;
        }

        // Same reverse mapping for paper type; the default case keeps the earlier code.
        switch (mRgPaperType.getCheckedRadioButtonId()) {
            case R.id.rb_continuous:
                mLabelProperty.paperType = 0;
                break;
            case R.id.rb_hole:
                mLabelProperty.paperType = 1;
                break;
            case R.id.rb_intermittent:
                mLabelProperty.paperType = 2;
                break;
            case R.id.rb_black:
                mLabelProperty.paperType = 3;
                break;
            default:
                break;
        }
        // Returns the activity's own instance, so later edits to mLabelProperty affect the same
        // object.
        return mLabelProperty;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.REQUEST_CODE_IMAGE_PICKER) {//从本地相册选择了背景图片,将图片路径存入labelProperty中
            if (resultCode == RESULT_OK) {
                // The picker allows at most one item, so only the first path is taken as the
                // background.
                List<String> list = Matisse.obtainPathResult(data);
                mLabelProperty.path = list.get(0);
                // A path now exists, so clearing is allowed again.
                mTvClearBg.setEnabled(true);
            }
        }
    }
}
