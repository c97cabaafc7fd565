/*
 * Runs the text attribute panel: a typeface list, a font size slider, three alignment buttons, and
 * bold, underline and italic toggles. loadTextInfo copies one text element's settings into the
 * widgets and the local state fields without writing anything back. Each control's listener then
 * updates that state, restyles its own button and pushes the change to the label content view.
 * typefaceList starts with a default entry of id 0 and is extended once with fonts fetched from
 * the resource API, whose groups are flattened on an io thread. The adapter shares typefaceList,
 * so the list is changed in place and then notified.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.editor;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelTextInfo;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.Typeface;
import com.project.aimotech.basiclib.http.api.resource.dto.TypefaceSort;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.typeface.TypefaceAdapter;
import com.project.aimotech.phomemom110.d30.ui.editor.function.FuncAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;
import com.project.aimotech.phomemom110.d30.widget.progress.ThemeSeekBar;
import com.project.aimotech.phomemom110.d30.widget.text.CompoundIconTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc ：文字属性Action
 */
public class TextAttributeAction extends BaseAction {

    // 标签属性容器
    private View textAttributeContainer;

    // 设置按钮
    private Button sureView;

    // 文字字体列表
    private RecyclerView typefaceRecyclerView;

    // 字号拖动条
    private ThemeSeekBar seekBarView;

    // 靠右
    private CompoundIconTextView alignRightView;

    // 靠中
    private CompoundIconTextView alignCenterView;

    // 靠左
    private CompoundIconTextView alignLeftView;

    // 加粗
    private CompoundIconTextView boldView;

    // 下划线
    private CompoundIconTextView underLineView;

    // 斜体
    private CompoundIconTextView tiltView;

    // 文字字体适配器
    private TypefaceAdapter typefaceAdapter;

    /**
     * Holds the flattening subscription from integrateTypeFace. close clears it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    // 当前所选字体位置
    private int mSelectedTextFacePosition = -1;
    // 对齐
    private int align = -1;
    //下划线
    private boolean underLine = false;
    //加粗
    private boolean bold = false;
    //斜体
    private boolean tilt = false;

    // 字体列表
    private List<Typeface> typefaceList = new ArrayList<>();



    /**
     * initView has to run before initData and initListener, because both dereference the views and
     * the adapter it sets up.
     */
    public void create(Context context) {
        create(context, R.layout.d30_editor_expand_text_attributes);
        create(context, R.layout.d30_editor_expand_text_attributes);
        initView();
        initData();
        initListener();
    }

    // 加载文本信息
    public void loadTextInfo(LabelTextInfo labelTextInfo, int maxScrollValue) {
        // A null argument returns without touching any widget or state field.
        if (labelTextInfo == null) {
            return;
        }

        // 设置字体类型
        long textTypeId = labelTextInfo.getFontId();
        // Entries are matched by font id, and id 0 selects the default entry. If nothing matches,
        // every entry is deselected and mSelectedTextFacePosition keeps its previous value. Before
        // the fetch completes, only the default entry can match.
        int size = typefaceList.size();
        for (int i = 0; i < size; i++) {
            Typeface typeface = typefaceList.get(i);
            boolean selected = typeface.getId() == textTypeId;
            if (selected) {
                mSelectedTextFacePosition = i;
            }
            typeface.setSelected(selected);
        }
        typefaceAdapter.notifyDataSetChanged();

        // All three alignment buttons are first reset to gray, because updateAlign below is passed
        // -1 as the old value and therefore resets nothing.
        alignLeftView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_left_gray));
        alignLeftView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
        alignCenterView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_center_gray));
        alignCenterView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
        alignRightView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_right_gray));
        alignRightView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));

        align = labelTextInfo.getAligment();
        // Passing false only highlights the loaded alignment. The label view is not written back,
        // and align was already set on the line above.
        updateAlign(-1, align, false);

        bold = labelTextInfo.isBold();
        tilt = labelTextInfo.isItalic();
        underLine = labelTextInfo.isUnderline();

        // The icons are set directly rather than through updateBold and its siblings, so loading a
        // text element does not push values back to the label.
        boldView.setTopDrawable(ContextCompat.getDrawable(context, bold ? R.mipmap.d30_icon_bold_blue : R.mipmap.d30_icon_bold_gray));
        boldView.setTextColor(ContextCompat.getColor(context, bold ? R.color.d30_colorPrimary : R.color.d30_gray_b8));

        underLineView.setTopDrawable(ContextCompat.getDrawable(context, underLine ? R.mipmap.d30_icon_underline_blue : R.mipmap.d30_icon_underline_gray));
        underLineView.setTextColor(ContextCompat.getColor(context, underLine ? R.color.d30_colorPrimary : R.color.d30_gray_b8));

        tiltView.setTopDrawable(ContextCompat.getDrawable(context, tilt ? R.mipmap.d30_icon_tilt_blue : R.mipmap.d30_icon_tilt_gray));
        tiltView.setTextColor(ContextCompat.getColor(context, tilt ? R.color.d30_colorPrimary : R.color.d30_gray_b8));

        // The slider range is 18 to 44. The caller supplies maxScrollValue, and invalidate forces
        // a redraw with the new bounds and value.
        seekBarView.setMinValue(18);
        seekBarView.setMaxValue(44);
        seekBarView.setMaxScrollValue(maxScrollValue);
        seekBarView.setCurrentValue(labelTextInfo.getFontSize());
        seekBarView.invalidate();
    }


    private void initView() {
        textAttributeContainer = view.findViewById(R.id.textAttributeContainer);
        sureView = view.findViewById(R.id.sureView);
        typefaceRecyclerView = view.findViewById(R.id.typefaceRecyclerView);
        seekBarView = view.findViewById(R.id.seekBarView);
        alignRightView = view.findViewById(R.id.alignRightView);
        alignCenterView = view.findViewById(R.id.alignCenterView);
        alignLeftView = view.findViewById(R.id.alignLeftView);
        boldView = view.findViewById(R.id.boldView);
        underLineView = view.findViewById(R.id.underLineView);
        tiltView = view.findViewById(R.id.tiltView);
        initRecyclerView();
    }


    private void initRecyclerView() {
        // The adapter is given the same typefaceList instance, so the in-place changes made later
        // appear after a notify call.
        typefaceRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        typefaceAdapter = new TypefaceAdapter(typefaceList);
        typefaceRecyclerView.setAdapter(typefaceAdapter);
    }

    private void initData() {
        // The default entry has id 0 and a null third argument, and it always sits at index 0.
        // handleOnTextFace clears index 0 on every selection.
        Typeface nullTypeface = new Typeface(0L, context.getResources().getString(R.string.d30_default_texttype), null);
        typefaceList.add(nullTypeface);
        // The fetch is asynchronous. Until it succeeds, the list shows only the default entry.
        getTypeFaceList();
    }

    private void initListener() {

        // 文字属性选中监听
        if (typefaceAdapter != null) {
            typefaceAdapter.setOnTextFaceSelectedListener((textType, position) -> handleOnTextFace(textType, position));
        }

        // 设置完成
        sureView.setOnClickListener(v -> {
            // Changes have already been applied live, so this only returns the area to the editor
            // function view.
            AutoHeightLayout autoHeightLayout = getAutoHeightLayout();
            if (autoHeightLayout != null) {
                autoHeightLayout.addFuncView(FuncAction.FUN_TYPE_EDITOR);
            }
        });

        // 靠右
        alignRightView.setOnClickListener(v -> updateAlign(align, 3, true));

        // 靠左
        alignLeftView.setOnClickListener(v -> updateAlign(align, 1, true));

        // 靠中
        alignCenterView.setOnClickListener(v -> updateAlign(align, 2, true));

        // 加粗
        boldView.setOnClickListener(v -> {
            // The bold, underline and italic toggles follow the same pattern: flip the field, push
            // it to the label, then restyle the button blue or gray.
            if (bold) {
                bold = false;
                updateBold(bold);

                boldView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_bold_gray));
                boldView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
            } else {
                bold = true;
                updateBold(bold);

                boldView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_bold_blue));
                boldView.setTextColor(ContextCompat.getColor(context, R.color.d30_colorPrimary));
            }
        });

        // 下划线
        underLineView.setOnClickListener(v -> {
            if (underLine) {
                underLine = false;
                updateUnderLine(underLine);

                underLineView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_underline_gray));
                underLineView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
            } else {
                underLine = true;
                updateUnderLine(underLine);

                underLineView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_underline_blue));
                underLineView.setTextColor(ContextCompat.getColor(context, R.color.d30_colorPrimary));
            }
        });

        // 斜体
        tiltView.setOnClickListener(v -> {
            if (tilt) {
                tilt = false;
                updateTilt(tilt);

                tiltView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_tilt_gray));
                tiltView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
            } else {
                tilt = true;
                updateTilt(tilt);

                tiltView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_tilt_blue));
                tiltView.setTextColor(ContextCompat.getColor(context, R.color.d30_colorPrimary));
            }
        });

        // 字号
        seekBarView.setOnSeekBarChangeListener((progress, isTouch) -> {
            // The size tip is shown only for touch-driven changes. updateTextSize runs for every
            // change the slider reports.
            if (isTouch) {
                if (context instanceof D30EditorActivity) {
                    ((D30EditorActivity) context).toastTextSizeTip();
                }
            }
            updateTextSize(progress);
        });

        // 隔离父视图
        textAttributeContainer.setOnClickListener(view -> {
        });
    }

    /**
     * 更新对齐方式（1 靠左，2 靠中，3 靠右）
     * @param oldLabelAlign 旧对齐方式
     * @param newLabelAlign 新对齐方式
     */
    private void updateAlign(int oldLabelAlign, int newLabelAlign, boolean isCallback) {
        // The first switch grays the previous button and the second highlights the new one. A
        // value of -1, or any value outside 1 to 3, matches neither switch.
        switch (oldLabelAlign) {
            case 1:
                alignLeftView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_left_gray));
                alignLeftView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
                break;
            case 2:
                alignCenterView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_center_gray));
                alignCenterView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
                break;
            case 3:
                alignRightView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_right_gray));
                alignRightView.setTextColor(ContextCompat.getColor(context, R.color.d30_gray_b8));
                break;
            default:
                break;
        }

        switch (newLabelAlign) {
            case 1:
                alignLeftView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_left_blue));
                alignLeftView.setTextColor(ContextCompat.getColor(context, R.color.d30_colorPrimary));
                break;
            case 2:
                alignCenterView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_center_blue));
                alignCenterView.setTextColor(ContextCompat.getColor(context, R.color.d30_colorPrimary));
                break;
            case 3:
                alignRightView.setTopDrawable(ContextCompat.getDrawable(context, R.mipmap.d30_icon_align_right_blue));
                alignRightView.setTextColor(ContextCompat.getColor(context, R.color.d30_colorPrimary));
                break;
            default:
                break;
        }
        // State is stored and sent to the label only for a real alignment that came from a user
        // action.
        if (newLabelAlign != -1 && isCallback) {
            align = newLabelAlign;
            LabelContentView labelContentView = geLabelContentView();
            if (labelContentView != null) {
                labelContentView.setAlignment(align);
            }
        }
    }

    // 更新下划线
    private void updateUnderLine(boolean underLine) {
        LabelContentView labelContentView = geLabelContentView();
        if (labelContentView != null) {
            labelContentView.setUnderLine(underLine);
        }
    }

    // 更新加粗
    private void updateBold(boolean bold) {
        LabelContentView labelContentView = geLabelContentView();
        if (labelContentView != null) {
            labelContentView.setBold(bold);
        }
    }

    // 更新倾斜
    private void updateTilt(boolean tilt) {
        LabelContentView labelContentView = geLabelContentView();
        if (labelContentView != null) {
            labelContentView.setTilt(tilt);
        }
    }

    // 更新字体大小
    private void updateTextSize(int textSize) {
        LabelContentView labelContentView = geLabelContentView();
        if (labelContentView != null) {
            labelContentView.setTextSize(textSize);
        }
    }


    // 处理文字适配器选中监听
    private void handleOnTextFace(long textTypeId, int position) {
        // Clears the tracked selection. Index 0 is then cleared unconditionally, which covers the
        // default entry even when it is not the tracked position.
        if (mSelectedTextFacePosition != -1) {
            typefaceList.get(mSelectedTextFacePosition).setSelected(false);
            typefaceAdapter.notifyItemChanged(mSelectedTextFacePosition);
        }
        typefaceList.get(0).setSelected(false);
        typefaceAdapter.notifyItemChanged(0);

        // position is used directly as an index into typefaceList, so it must be within the list.
        mSelectedTextFacePosition = position;
        typefaceAdapter.notifyItemChanged(position);
        typefaceList.get(position).setSelected(true);

        LabelContentView labelContentView = geLabelContentView();
        if (labelContentView != null) {
            // The label receives the font id, not the list position.
            labelContentView.setTextType(textTypeId);
        }
    }


    /**
     * 获取字体列表
     *
     * */
    private void getTypeFaceList() {
        // A new ResourceApi is created for each call. Failures and exceptions are ignored, which
        // leaves the list with only the default entry.
        ResourceApi resourceApi = new ResourceApi();
        resourceApi.getTypefaceWithGroup(new ApiCallback<List<TypefaceSort>>() {
            @Override
            public void onSuccess(List<TypefaceSort> typefaceSorts) {
                integrateTypeFace(typefaceSorts);
            }

            @Override
            public void onException(Throwable e) {
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }


    /**
     * 整合字体数据
     *
     *  @param typefaceSortList 字体列表
     * */
    private void integrateTypeFace(List<TypefaceSort> typefaceSortList) {
        // Flattens the grouped font lists on the io thread. Each font whose file already exists
        // locally has its url set to null.
        Disposable disposable = Observable.just(typefaceSortList)
                .subscribeOn(Schedulers.io())
                .map((objects) -> {
                    // This local list shadows the field, so the shared list is untouched until the
                    // main-thread step.
                    List<Typeface> typefaceList = new ArrayList<>();
                    for (TypefaceSort typefaceSort : objects) {
                        typefaceList.addAll(typefaceSort.getList());
                    }
                    for (Typeface typeface : typefaceList) {
                        File typefaceFile = FileManager.getTypefaceFile(typeface.getId());
                        if (typefaceFile.exists()) {
                            typeface.url = null;
                        }
                    }
                    return typefaceList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newTypefaceList -> {
                    if (typefaceAdapter != null) {
                        // New fonts are appended only while the list holds just the default entry,
                        // so a repeated successful response does not add duplicates.
                        if (typefaceList.size() == 1) {
                            typefaceList.addAll(newTypefaceList);
                            typefaceAdapter.notifyDataSetChanged();
                        }
                    }
                });
        disposables.add(disposable);
    }



    /**
     * 取消订阅
     *
     * */
    private void close() {
        // clear disposes the tracked subscriptions and leaves the container usable for new ones.
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }




}
