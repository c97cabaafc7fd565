/*
 * Renders one label as a FrameLayout of text child views: editable FixEditView children while
 * horizontal, and VerticalTextView children with the whole view rotated 90 degrees otherwise.
 * LabelModelHelper owns the label model, the element lists for the three column layouts, the scale
 * ratio and the orientation. This view clears and rebuilds its children from those lists whenever
 * the page, column layout or orientation changes, and it re-attaches touch listeners after each
 * rebuild. The selected editor (currentEditView) receives the formatting, symbol and date
 * insertions sent from the bottom panel. Saving and printing capture the view as a PNG with
 * anti-aliasing off, then store the model locally or upload it depending on TokenUtil.isOnline().
 */
package com.project.aimotech.phomemom110.d30.widget.label.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElement;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.BitmapUtil;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.LoadingDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.db.D30AppDatabase;
import com.project.aimotech.phomemom110.d30.db.table.Template;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.adapter.item.HistoryRecordBean;
import com.project.aimotech.phomemom110.d30.ui.editor.fragment.LabelPagerFragment;
import com.project.aimotech.phomemom110.d30.ui.editor.function.FuncAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.PrintAction;
import com.project.aimotech.phomemom110.d30.ui.editor.model.helper.LabelModelHelper;
import com.project.aimotech.phomemom110.d30.utils.KeyBoardUtils;
import com.project.aimotech.phomemom110.d30.utils.TokenUtil;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;
import com.project.aimotech.phomemom110.d30.widget.text.FixEditView;
import com.project.aimotech.phomemom110.d30.widget.text.VerticalTextView;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Works in code or inflated from XML; call setBottomPanelView before the user can tap an editor,
 * because selection only switches the bottom panel while it is non-null.
 */
public class LabelContentView extends FrameLayout {

    /**
     * Created only by a save with tag 0; callbacks check for null before dismissing it.
     */
    private LoadingDialog loadingDialog;
    private AutoHeightLayout bottomPanelView;
    /**
     * Editor last touched or focused; null until one is chosen, and every formatting method below
     * does nothing while it is null.
     */
    private EditText currentEditView;
    private Context context;
    private LabelModelHelper labelModelHelper;
    private PrintAction printAction = new PrintAction();
    /**
     * Text placed by the last accepted updateTimeData call, so the next call replaces it instead
     * of adding a second copy; empty when none.
     */
    private String priorSubText = "";
    /**
     * Cursor offset just after that inserted text, or -1 when nothing is tracked; reset together
     * with priorSubText by clearPriorSubText.
     */
    private int dateIndex = -1;

    public LabelContentView(@NonNull Context context) {
        this(context, null);
    }

    public LabelContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The helper keeps a reference back to this view, and printAction gets the context before any
     * print call.
     */
    public LabelContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        printAction.setContext(context);
        labelModelHelper = new LabelModelHelper(context);
        labelModelHelper.setLabelContentView(this);
    }

    public void setBottomPanelView(AutoHeightLayout bottomPanelView) {
        this.bottomPanelView = bottomPanelView;
    }

    /**
     * switchLabelPager reports whether the children must be rebuilt for the new page. When a
     * rebuild is needed and the label has no text, the view rebuilds at once and reports success;
     * with existing text the activity takes over the switch. Otherwise only the model properties,
     * background and title change. Nothing happens in the rebuild branch, and the listener is not
     * called, when the context is not a D30EditorActivity.
     */
    public void changeLabelPager(LabelPager labelPager, LabelPagerFragment.SwitchLabelPagerListener switchLabelPagerListener) {
        boolean updateLabelModel = labelModelHelper.switchLabelPager(labelPager);
        // Read from the incoming page before updateLabelModel, then compared with the helper's
        // type afterwards, so the column UI switches only when those two differ.
        int prevLayoutType = labelPager.getLayoutType();
        if (context instanceof D30EditorActivity) {
            ((D30EditorActivity) context).hideSpecLayout();
        }
        if (updateLabelModel) {
            //需要更新View
            if (context instanceof D30EditorActivity) {
                if (labelModelHelper.isContentEmpty()) {
                    //内容为空,直接更新
                    updateLabelContentView(labelPager);
                    if (switchLabelPagerListener != null) {
                        switchLabelPagerListener.changeLabelPager(true);
                    }
                } else {
                    ((D30EditorActivity) context).switchLabelPager(labelPager, switchLabelPagerListener);
                }
            }
        } else {
            //属性更新
            labelModelHelper.updateLabelModel(labelPager);
            //加载显示背景框
            loadBackgroundDrawable(labelPager.getBackgroundUrl(), labelModelHelper.getScaleWidth(), labelModelHelper.getScaleHeight());
            // Title format is name, space, width x height, e.g. "Tag 40x30".
            updateLabelPager(labelPager.getName() + " " + labelPager.getWidth() + "x" + labelPager.getHeight());
            if (prevLayoutType != labelModelHelper.getLayoutType()) {
                if (context instanceof D30EditorActivity) {
                    ((D30EditorActivity) context).switchColumnsUi(prevLayoutType, true);
                }
            }
            if (switchLabelPagerListener != null) {
                switchLabelPagerListener.changeLabelPager(true);
            }
        }
    }

    /**
     * Full rebuild for a page. Children are cleared first, so if updateLabelContentParams returns
     * null the view stays empty and nothing else is updated.
     */
    public void updateLabelContentView(LabelPager labelPager) {
        //清除原有的控件
        clearChildView();
        labelModelHelper.convertModel(labelPager);
        ViewGroup.LayoutParams layoutParams = labelModelHelper.updateLabelContentParams();
        if (layoutParams != null) {
            setLayoutParams(layoutParams);
            // Must run before loadBackgroundDrawable, which sizes the background from the scaled
            // width and height set here.
            setViewScale(false);
            loadBackgroundDrawable(labelPager.getBackgroundUrl(), labelModelHelper.getScaleWidth(), labelModelHelper.getScaleHeight());

            //根据label的layoutType来确定第一显示的layout
            List<LabelElement> labelElements;
            // Layout type 0 is single column and 1 is double column; any other value uses the
            // top/bottom double layout.
            if (labelPager.getLayoutType() == 0) {
                labelElements = labelModelHelper.getSingleColumnSticker();
            } else if (labelPager.getLayoutType() == 1) {
                labelElements = labelModelHelper.getDoubleColumnsElements();
            } else {
                labelElements = labelModelHelper.getTopBottomDoubleColumnsElements();
            }
            addSticker(labelElements);
            addContentViewClickListener();
            updateLabelPager(labelPager.getName() + " "+labelPager.getWidth()+"x"+labelPager.getHeight());
            showTopAndBottomBar();

            if (context instanceof D30EditorActivity) {
                ((D30EditorActivity) context).switchColumnsUi(labelPager.getLayoutType(), false);
            }

        }
    }

    /**
     * Loads a stored model instead of a page. The saved content image becomes the background, and
     * the children are built by rotateContentView according to isLevel rather than by addSticker.
     */
    public void addLabelModel(LabelModel labelModel) {
        labelModelHelper.addLabelModel(labelModel);
        ViewGroup.LayoutParams layoutParams = labelModelHelper.updateLabelContentParams();
        if (layoutParams != null) {
            setLayoutParams(layoutParams);
            setViewScale(true);
            loadBackgroundDrawable(labelModel.getContentImgUrl(), labelModelHelper.getScaleWidth(), labelModelHelper.getScaleHeight());

            // isLevel true builds horizontal editors; false builds rotated vertical text.
            // needUpdate is false, so the model's direction is left as stored.
            rotateContentView(labelModel.isLevel(), false);
            updateLabelPager(labelModel.getName());
            showTopAndBottomBar();

            if (context instanceof D30EditorActivity) {
                ((D30EditorActivity) context).switchColumnsUi(labelModel.getLayoutType(), false);
                ((D30EditorActivity) context).setContentGuideView(labelModelHelper.getScaleWidth(), labelModelHelper.getScaleHeight());
            }
        }
    }

    /**
     * Applies the helper's computed ratio to both axes and stores the scaled size as label size ×
     * dotPerMM × scale, rounded up: 40 × 8 × 0.33 = 105.6 becomes 106. Does nothing without a
     * model.
     */
    private void setViewScale(boolean isAddLabel) {
        LabelModel labelModel = labelModelHelper.getLabelModel();
        if (labelModel != null) {
            int dotPerMM = labelModel.getDotPerMM();
            float scale = labelModelHelper.calculateScaleRatio(isAddLabel);
            setScaleX(scale);
            setScaleY(scale);

            labelModelHelper.setScaleWidth((int) Math.ceil(labelModel.getLabelWidth() * dotPerMM * scale));
            labelModelHelper.setScaleHeight((int) Math.ceil(labelModel.getLabelHeight() * dotPerMM * scale));
        }
    }

    /**
     * Same size calculation as setViewScale, but the ratio comes from getScaleRatio for the chosen
     * orientation; used on every orientation change.
     */
    private void switchViewScale(boolean isRotated) {
        LabelModel labelModel = labelModelHelper.getLabelModel();
        if (labelModel != null) {
            int dotPerMM = labelModel.getDotPerMM();
            float scale = labelModelHelper.getScaleRatio(isRotated);
            setScaleX(scale);
            setScaleY(scale);

            labelModelHelper.setScaleWidth((int) Math.ceil(labelModel.getLabelWidth() * dotPerMM * scale));
            labelModelHelper.setScaleHeight((int) Math.ceil(labelModel.getLabelHeight() * dotPerMM * scale));
        }
    }

    /**
     * Tells the activity the orientation and whether the bottom panel is at its full content
     * height. bottomPanelView must be set whenever the context is D30EditorActivity.
     */
    private void showTopAndBottomBar() {
        if (context instanceof D30EditorActivity) {
            ((D30EditorActivity) context).setTopBarFrame(labelModelHelper.isHorizontal(), bottomPanelView.getHeight() == bottomPanelView.getContentAreaHeight());
        }
    }

    /**
     * imgUrl must be non-null; an empty URL falls back to the white shape drawable at the same
     * scaled size.
     */
    private void loadBackgroundDrawable(String imgUrl, int scaleWidth, int scaleHeight) {
        if (imgUrl.isEmpty()) {
            GlideUtil.loadDrawable(context, scaleWidth, scaleHeight, ContextCompat.getDrawable(context, R.drawable.shape_backgroud_white), this);
        } else {
            GlideUtil.loadDrawable(context, scaleWidth, scaleHeight, imgUrl, this);
        }
    }

    private void clearChildView() {
        removeAllViews();
    }

    /**
     * Gives every editor child a grey dashed outline when shown, or none when hidden, and toggles
     * the activity's bars the same way. Selection code then overrides the chosen editor with a
     * blue outline.
     */
    public void switchEditViewBackground(boolean isShow) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof FixEditView) {
                view.setBackground(isShow ? ContextCompat.getDrawable(context, R.drawable.d30_dash_line_grey) : null);
            }
        }
        switchTopAndBottomBarVisibility(isShow);
    }

    private void switchTopAndBottomBarVisibility(boolean isShow) {
        if (context instanceof D30EditorActivity) {
            ((D30EditorActivity) context).switchTopAndBottomBarVisibility(isShow);
        }
    }

    private void addSticker(List<LabelElement> elements) {
        for (LabelElement labelElement : elements) {
            addSticker(labelElement);
        }
    }

    public void addSticker(LabelElement labelElement) {
        addStickerImmediately(labelElement);
    }

    /**
     * The text is applied in a posted task, so it runs after the editor has been added to this
     * layout.
     */
    private void addStickerImmediately(LabelElement labelElement) {
        FixEditView fixEditView = new FixEditView(context);
        fixEditView.setLabelElement(labelElement);
        addView(fixEditView);
        post(() -> {
            fixEditView.setText(labelElement.getTextInfo().getText());
        });
    }

    /**
     * New child views carry no listeners, so this must be called after every rebuild. Touching an
     * editor makes it current, outlines it and switches the bottom panel to the editor function.
     * Clicking vertical text rebuilds in horizontal mode and focuses the editor at the same index.
     */
    public void addContentViewClickListener() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof FixEditView) {
                ((FixEditView) view).setOnEditViewTouchListener(editText -> {
                    currentEditView = editText;
                    if (bottomPanelView != null) {
                        switchEditViewBackground(true);
                        editText.setBackground(ContextCompat.getDrawable(context, R.drawable.d30_dash_line_blue));
                        currentEditView.setHint("");
                        //切换至FixEditView
                        bottomPanelView.setInputView(this, currentEditView);
                        //切换至AddStickerFragment
                        bottomPanelView.addFuncView(FuncAction.FUN_TYPE_EDITOR);
                    }
                });
            }
            if (view instanceof VerticalTextView) {
                VerticalTextView textView = (VerticalTextView) view;
                // Child index saved here; after the horizontal rebuild, which adds children from
                // the same element list in the same order, editViewFocus uses it to select the
                // matching editor.
                textView.setTag(i);
                textView.setOnClickListener(v -> {
                    //切换至横向
                    setHorizontalEdit();
                    setRotation(0);
                    //重新设置scale
                    switchViewScale(true);

                    //模仿横向排版点击事件
                    editViewFocus((Integer) textView.getTag());
                });
            }
        }
    }

    /**
     * needFlash true means horizontal editors at rotation 0, false means vertical text at 90
     * degrees. With needUpdate the direction is first written into the model. Bars and listeners
     * are refreshed in both cases.
     */
    public void rotateContentView(boolean needFlash, boolean needUpdate) {
        if (needUpdate) {
            labelModelHelper.updateLabelDirection(needFlash);
        }
        //无论是否需要刷新,都需要重新设置view
        if (needFlash) {
            setHorizontalEdit();
            setRotation(0);
            //重新设置scale
            switchViewScale(true);
        } else {
            setVerticalText();
            setRotation(90f);
            //重新设置scale
            switchViewScale(false);
        }
        showTopAndBottomBar();
        addContentViewClickListener();
    }

    /**
     * Rebuilds only when the first child's type disagrees with the helper's orientation: editors
     * while vertical, or vertical text while horizontal. An empty view is left as is.
     */
    public void rotateView() {
         boolean needFlash = labelModelHelper.isHorizontal();
        if (getChildCount() >= 1) {
            View view = getChildAt(0);
            if (view instanceof FixEditView) {
                if (!needFlash) {
                    rotateContentView(false, false);
                }
            }
            if (view instanceof VerticalTextView) {
                if (needFlash) {
                    rotateContentView(true, false);
                }
            }
        }
    }

    /**
     * Acts only when needFlash is false, switching to horizontal editors without changing the
     * model's direction.
     */
    public void rotate(boolean needFlash) {
        if (!needFlash) {
            //切换至横向
            setHorizontalEdit();
            setRotation(0);
            //重新设置scale
            switchViewScale(true);
        }
    }

    /**
     * Chooses elements by getColumnNum: 0 single, 1 double, anything else top/bottom. Vertical
     * views get no background, and their text comes from setLabelElement.
     */
    private void setVerticalText() {
        clearChildView();
        List<LabelElement> labelElements;
        int columnType = labelModelHelper.getColumnNum();
        if (columnType == 0) {
            labelElements = labelModelHelper.getSingleColumnSticker();
        } else if (columnType == 1) {
            labelElements = labelModelHelper.getDoubleColumnsElements();
        } else {
            labelElements = labelModelHelper.getTopBottomDoubleColumnsElements();
        }
        for (LabelElement labelElement : labelElements) {
            VerticalTextView verticalTextView = new VerticalTextView(context);
            verticalTextView.setBackground(null);
            verticalTextView.setLabelElement(labelElement);
            addView(verticalTextView);
        }
    }

    /**
     * Uses the same element choice as setVerticalText, hides every outline and the bars, then
     * attaches the listeners to the new editors.
     */
    private void setHorizontalEdit() {
        clearChildView();
        List<LabelElement> labelElements;
        int columnType = labelModelHelper.getColumnNum();
        if (columnType == 0) {
            labelElements = labelModelHelper.getSingleColumnSticker();
        } else if (columnType == 1) {
            labelElements = labelModelHelper.getDoubleColumnsElements();
        } else {
            labelElements = labelModelHelper.getTopBottomDoubleColumnsElements();
        }
        for (LabelElement labelElement : labelElements) {
            FixEditView fixEditView = new FixEditView(context);
            fixEditView.setLabelElement(labelElement);
            addView(fixEditView);
            post(() -> {
                fixEditView.setText(labelElement.getTextInfo().getText());
            });
        }
        switchEditViewBackground(false);
        addContentViewClickListener();
    }

    /**
     * This and the following formatting setters change only the current editor, and only when it
     * is a FixEditView; otherwise they do nothing.
     */
    public void setTextType(long typeFace) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).updateTypeFace(typeFace);
        }
    }

    public void setAlignment(int alignmentCode) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).setAlignment(alignmentCode);
        }
    }


    public void setUnderLine(boolean isUnderLine) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).setUnderLine(isUnderLine);
        }
    }

    public void setBold(boolean isBold) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).setBold(isBold);
        }
    }

    public void setTilt(boolean isTilt) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).setTilt(isTilt);
        }
    }

    public void setTextSize(int textSizeRank) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).setFontSize(textSizeRank);
        }
    }

    /**
     * Inserts or replaces a date/time text in the current editor. Returns true when the result
     * fits and is applied, false when it is too long or no editor is selected.
     */
    public boolean updateTimeData(String subText) {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            String currentText = currentEditView.getText().toString();
            // Removes the previous insertion, the priorSubText.length() characters ending at
            // dateIndex. For "Hello12:00" with prior "12:00" and dateIndex 10, exactIndex is 5 and
            // the text becomes "Hello".
            if (!priorSubText.isEmpty() && dateIndex != -1) {
                int exactIndex = dateIndex - priorSubText.length();
                currentText = currentText.substring(0, exactIndex) + currentText.substring(exactIndex + priorSubText.length());
            }
            //选择的字符串的开始位置
            int start = currentEditView.getSelectionStart();
            //选择的字符串的结束位置
            int end = currentEditView.getSelectionEnd();
            String selectStr = "";
            // Selection offsets come from the text before the removal, so they can exceed the
            // shortened string; any exception leaves selectStr empty, which is treated as no
            // selection.
            try {
                selectStr = currentText.subSequence(start, end).toString();
            } catch (Exception e) {

            }
            String testString;
            if (selectStr.isEmpty()) {
                // With a tracked insertion, the new text goes where the old one was: "Hello" with
                // exactIndex 5 and "13:30" gives "Hello13:30".
                if (dateIndex != -1) {
                    int exactIndex = dateIndex - priorSubText.length();
                    testString = currentText.substring(0, Math.max(0, exactIndex)) + subText + currentText.substring(exactIndex);
                } else {
                    // First insertion goes at the cursor: "Hello" with the cursor at 5 and "12:00"
                    // gives "Hello12:00".
                    testString = currentText.substring(0, start) + subText + currentText.substring(start);
                }
            } else {
                testString = currentText.substring(0, start) + subText + currentText.substring(end);
            }
            // Accepted only if containTextInRect reports that the candidate fits at the editor's
            // current text size.
            if (((FixEditView) currentEditView).containTextInRect((int) currentEditView.getTextSize(), testString)) {
                if (dateIndex == -1) {
                    // The cursor lands just after the inserted text: 5 + 5 = 10 in the example
                    // above.
                    dateIndex = start + subText.length();
                } else {
                    //记录前一个值
                    dateIndex = dateIndex - priorSubText.length();
                    dateIndex = dateIndex + subText.length();
                }

                priorSubText = subText;
                currentEditView.setText(testString);
                // Clamped so the selection never passes the end of the new text.
                currentEditView.setSelection(Math.min(dateIndex, testString.length()));
                return true;
            } else {
                // Rejected text stops priorSubText tracking; dateIndex is left unchanged.
                priorSubText = "";
                ToastUtil.toastCenter(context, context.getString(R.string.d30_content_too_long));
                return false;
            }
        }
        return false;
    }


    /**
     * Marks subText as already inserted, ending at the current cursor, so the next updateTimeData
     * replaces it. currentEditView must be non-null.
     */
    public void setPriorSubText(String subText) {
        priorSubText = subText;
        dateIndex = currentEditView.getSelectionStart();
    }

    //更新符号
    public void updateSymbol(String symbol) {
        // Replaces the selection or inserts at the cursor, then puts the cursor after the symbol:
        // "abc" with the cursor at 2 and "-" gives "ab-c" with the cursor at 3. Unlike
        // updateTimeData there is no exception guard, so the selection must lie within the text.
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            //选择的字符串的开始位置
            int start = currentEditView.getSelectionStart();
            //选择的字符串的结束位置
            int end = currentEditView.getSelectionEnd();
            //即将实际替换的文本
            String currentText = currentEditView.getText().toString();
            String selectStr = currentText.subSequence(start, end).toString();
            String testString;
            if (selectStr.isEmpty()) {
                testString = currentText.substring(0, start) + symbol + currentText.substring(start);
            } else {
                testString = currentText.substring(0, start) + symbol + currentText.substring(end);
            }

            if (((FixEditView) currentEditView).containTextInRect((int) currentEditView.getTextSize(), testString)) {
                currentEditView.setText(testString);
                currentEditView.setSelection(start + symbol.length());
            } else {
                ToastUtil.toastCenter(context, context.getString(R.string.d30_content_too_long));
            }
        }
    }

    /**
     * Stops date tracking, so the next updateTimeData inserts at the cursor instead of replacing
     * text.
     */
    public void clearPriorSubText() {
        priorSubText = "";
        dateIndex = -1;
    }

    /**
     * Without a selected editor, returns 44, the same value passed as the second argument to
     * calculateTextSizeRank.
     */
    public int getTextSizeRank() {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            //给个默认值
            return ((FixEditView) currentEditView).calculateTextSizeRank(18, 44);
        }
        return 44;
    }

    /**
     * Returns null when no editor is selected.
     */
    public FixEditView getCurrentFixEdit() {
        return (FixEditView) currentEditView;
    }

    public void clearTextContent() {
        if (currentEditView != null && currentEditView instanceof FixEditView) {
            ((FixEditView) currentEditView).clearTextContent();
        }
    }

    /**
     * The element list is taken before the helper switches columns: true gives the single-column
     * list, false the double-column list. Rebuilds the editors and then focuses the first one.
     */
    public void switchColumn(boolean isMultiColumn) {
        clearChildView();
        List<LabelElement> labelElements = isMultiColumn ? labelModelHelper.getSingleColumnSticker() : labelModelHelper.getDoubleColumnsElements();
        if (labelModelHelper != null) {
            labelModelHelper.switchColumn(isMultiColumn);
        }
        addSticker(labelElements);
        addContentViewClickListener();
        editViewFocus(0);
    }

    /**
     * Types 0, 1 and 2 pick the single, double and top/bottom lists; any other value leaves the
     * list empty, so the view ends with no children.
     */
    public void switchColumn(int type) {
        clearChildView();
        List<LabelElement> labelElements = new ArrayList<>();
        switch (type) {
            case 0:
                labelElements = labelModelHelper.getSingleColumnSticker();
                break;
            case 1:
                labelElements = labelModelHelper.getDoubleColumnsElements();
                break;
            case 2:
                labelElements = labelModelHelper.getTopBottomDoubleColumnsElements();
                break;
        }
        if (labelModelHelper != null) {
            labelModelHelper.switchColumn(type);
        }
        addSticker(labelElements);
        addContentViewClickListener();
        editViewFocus(0);
    }

    /**
     * Selects the editor at position when it exists and is a FixEditView. The outline, bottom
     * panel and keyboard change only when bottomPanelView is set; currentEditView is updated
     * either way.
     */
    private void editViewFocus(int position) {
        if (getChildCount() >= 1) {
            if (position < getChildCount()) {
                View view = getChildAt(position);
                if (view instanceof FixEditView) {
                    currentEditView = (EditText) view;
                    //切换AddStickerFragment
                    if (bottomPanelView != null) {
                        switchEditViewBackground(true);
                        currentEditView.setBackground(ContextCompat.getDrawable(context, R.drawable.d30_dash_line_blue));
                        //切换至edit
                        bottomPanelView.setInputView(this, currentEditView);
                        //切换至AddStickerFragment
                        bottomPanelView.addFuncView(FuncAction.FUN_TYPE_EDITOR);

                        // The cursor move is posted so it runs after the focus and keyboard
                        // request.
                        KeyBoardUtils.openSoftKeyboardWithFocus(currentEditView);
                        //设置光标在末尾
                        currentEditView.post(() -> currentEditView.setSelection(currentEditView.getText().toString().length()));
                    }
                }
            }
        }
    }

    public LabelModel getLabelModel() {
        if (labelModelHelper != null) {
            return labelModelHelper.getLabelModel();
        }
        return null;
    }

    public void updateLabelPager(String name) {
        if (context instanceof D30EditorActivity) {
            ((D30EditorActivity) context).setLabelName(name);
        }
    }

    /**
     * Saves as a template (tag 0) only when the current column layout has at least one element
     * with non-empty text; otherwise asks the user for content. Uses the model's layout type to
     * choose the elements.
     */
    public void shotView() {
        LabelModel labelModel = getLabelModel();
        if (labelModel != null) {
            //判断是否为空
            int columnType = labelModel.getLayoutType();

            List<LabelElement> elements;
            if (columnType == 0) {
                elements = labelModelHelper.getSingleColumnSticker();
            } else if (columnType == 1) {
                elements = labelModelHelper.getDoubleColumnsElements();
            } else {
                elements = labelModelHelper.getTopBottomDoubleColumnsElements();
            }
            List<String> stickerText = new ArrayList<>();
            for (LabelElement element : elements) {
                String eachText = element.getTextInfo().getText();
                if (!eachText.isEmpty()) {
                    stickerText.add(eachText);
                }
            }
            if (stickerText.size() > 0) {
                //保存图片到本地
                saveLabelModelToRemote(0);
            } else {
                ToastUtil.toastCenter(context, R.string.d30_input_content);
            }
        }
    }

    /**
     * Checks text across all model elements. It saves with the given tag, which restores
     * anti-aliasing at the end, then turns anti-aliasing off again before passing this view to
     * printAction. Afterwards it writes the model as the local print template.
     */
    public void print(int tag, int printNum) {
        LabelModel labelModel = getLabelModel();
        if (labelModel != null) {
            List<LabelElement> labelElements = labelModel.getElements();
            ArrayList<String> stickerText = new ArrayList<>();
            for (LabelElement element : labelElements) {
                String eachText = element.getTextInfo().getText();
                if (!eachText.isEmpty()) {
                    stickerText.add(eachText);
                }
            }
            if (stickerText.size() > 0) {
                //保存图片到本地
                saveLabelModelToRemote(tag);
                switchAntiAlias(false);
                invalidate();

                printAction.print(context, this, labelModel.getPaperType(), printNum, tag, stickerText);
                savePrintModelToLocal(labelModel);
            } else {
                ToastUtil.toastCenter(context, R.string.d30_input_content);
            }
        }
    }

    /**
     * Besides anti-aliasing, editor hints turn transparent when it is off, so placeholder hints do
     * not appear in captured or printed output.
     */
    public void switchAntiAlias(boolean isAntiAlias) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof FixEditView) {
                (((FixEditView) childView)).switchAntiAlias(isAntiAlias);
                (((FixEditView) childView)).setHintTextColor(ContextCompat.getColor(context, isAntiAlias ? android.R.color.black : android.R.color.transparent));
            }
            if (childView instanceof VerticalTextView) {
                ((VerticalTextView) childView).switchAntiAlias(isAntiAlias);
            }
        }
    }

    /**
     * True when there is no model or when every element's text is empty.
     */
    public boolean isContentEmpty() {
        LabelModel labelModel = getLabelModel();
        if (labelModel != null) {
            List<LabelElement> labelElements = labelModel.getElements();
            List<String> stickerText = new ArrayList<>();
            for (LabelElement element : labelElements) {
                String eachText = element.getTextInfo().getText();
                if (!eachText.isEmpty()) {
                    stickerText.add(eachText);
                }
            }
            return stickerText.size() == 0;
        }
        return true;
    }

    /**
     * tag 0 is a user save, with a loading dialog and a success toast; tag > 0 records print
     * history. The capture is taken with anti-aliasing off, and the finally block restores it on
     * both the success and failure paths.
     */
    public void saveLabelModelToRemote(int tag) {
        File screenshotFile = null;
        if (tag == 0) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(R.string.loading);
            loadingDialog.show();
        }
        switchAntiAlias(false);
        //重画
        invalidate();
        Bitmap bitmap = BitmapUtil.getBitmap(LabelContentView.this);
        // File name is based on the current time in milliseconds.
        screenshotFile = FileManager.getD30ScreenShotFile(System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
            // 指定格式和质量进行压缩
            fos = new FileOutputStream(screenshotFile);
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the method returns before storing anything; only a tag
            // 0 save dismisses the dialog and shows the failure toast.
            if (tag == 0) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.toastCenter(context, context.getString(R.string.d30_save_fail));
            }
            return;
        } finally {
            //完成压缩后,切换成原色
            switchAntiAlias(true);
            invalidate();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //未联网: 则将labelModel写入文件中,以及生成图片
        //已联网: 则将labelModel以及图片写入文件中,并生成缓存
        if (!TokenUtil.isOnline()) {
            //本地文件缓存,以及更新数据库
            Template template = new Template();
            //id可以传id,也可以为时间戳
            String id = getLabelModel().getId();
            // A stored id must parse as a long. Without one, and for a print record (which must not
            // replace the saved label's row), the current time in milliseconds is used as the id.
            if (id == null || id.isEmpty() || tag > 0) {
                template.id = System.currentTimeMillis();
            }else {
                template.id = Long.parseLong(id);
            }
            // Offline path: the thumbnail is the PNG just written, and the model's JSON is stored
            // under template.id.
            template.createMillis = System.currentTimeMillis();
            template.thumbPath = screenshotFile.getAbsolutePath();
            if (tag > 0) {
                template.tag = Template.TAG_PRINT_HISTORY;
            } else {
                //保存模板,提示保存成功
                template.tag = Template.TAG_SAVED;
            }
            FileManager.writeD30JsonToFile(template.id, FileManager.convertLabelModelToJson(getLabelModel()));
            // The insert runs on the io scheduler; the emitter never emits or completes. Toast and
            // dialog work are posted back to the main looper.
            Observable.create(emitter -> {
                D30AppDatabase.getInstance(context).templateDao().insert(template);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (template.tag == Template.TAG_SAVED) {
                        ToastUtil.toastCenter(context, context.getString(R.string.d30_save_success));
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    if (template.tag == Template.TAG_SAVED) {
                        // Writes the new id back into the model, so the next offline save of this
                        // label reuses the same id through parseLong.
                        getLabelModel().setId(String.valueOf(template.id));
                    }
                });
            }).subscribeOn(Schedulers.io()).subscribe();
        } else {
            // Online path: uploads the PNG and the model with the tag and does not write a local
            // row.
            new D30Api().uploadPaperTemplateFile(screenshotFile.getAbsolutePath(), getLabelModel(), tag, new ApiCallback<LabelModel>() {
                @Override
                public void onSuccess(LabelModel labelModel) {
                    if (labelModelHelper != null) {
                        // The model returned by the server replaces the helper's model, including
                        // any fields the server assigned.
                        labelModelHelper.setLabelModel(labelModel);
                    }
                    // Dismissal and the success toast depend on loadingDialog being non-null,
                    // which is true once any tag 0 save has created it.
                    if (loadingDialog != null) {
                        //保存模板,提示保存成功
                        loadingDialog.dismiss();
                        ToastUtil.toastCenter(context, context.getString(R.string.d30_save_success));
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Failures show the toast whatever the tag.
                    ToastUtil.toastCenter(context, context.getString(R.string.d30_save_fail));
                }

                @Override
                public void onException(Throwable e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.toastCenter(context, context.getString(R.string.d30_save_fail));
                }
            });
        }
    }

    /**
     * Needs the editor activity as context. On the io scheduler it serialises the model with Gson,
     * sets "userSavedId" to an empty string and overwrites the print template file. The file is
     * the user's id when online, "-2" offline; write errors are only printed.
     */
    public void savePrintModelToLocal(LabelModel labelModel) {
        if (context instanceof D30EditorActivity) {
            UserInfo userInfo = ((D30EditorActivity) context).getUserInfo();
            Observable.just(1).observeOn(Schedulers.io()).map(integer -> {
                        //将labelModel转成json,但需要将id换成""
                        Gson gson = new Gson();
                        String json = gson.toJson(labelModel);
                        // JSONObject.put replaces any existing "userSavedId" value.
                        JSONObject jsonObject = new JSONObject(json).put("userSavedId","");
                        String jsonString = jsonObject.toString();
                        File file;
                        if (TokenUtil.isOnline()) {
                            file = FileManager.getD30PrintTemplateFile(String.valueOf(userInfo.getId()));
                        } else {
                            file = FileManager.getD30PrintTemplateFile("-2");
                        }
                        //将labelModel转成文件输出
                        try {
                            FileWriter fileWriter = new FileWriter(file);
                            fileWriter.write(jsonString);
                            fileWriter.flush();
                            fileWriter.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return "";
                    }
            ).subscribe();
        }
    }

    public ArrayList<HistoryRecordBean> getHistoryRecords() {
        return printAction.getHistoryRecords();
    }


    public int getScaleHeight() {
        return labelModelHelper.getScaleHeight();
    }

    public int getScaleWidth() {
        return labelModelHelper.getScaleWidth();
    }

    /**
     * Scaled width used for the vertical orientation, taken from the helper.
     */
    public int getVerticalScaleWidth() {
        return labelModelHelper.getVerticalScaleWidth();
    }

    public int getVerticalScaleHeight() {
        return labelModelHelper.getVerticalScaleHeight();
    }

    public boolean isHorizontal() {
        return labelModelHelper.isHorizontal();
    }

    /**
     * Hides only the cursor; focus and selection are unchanged.
     */
    public void hideViewFocus() {
        if (currentEditView != null) {
            currentEditView.setCursorVisible(false);
        }
    }
}
