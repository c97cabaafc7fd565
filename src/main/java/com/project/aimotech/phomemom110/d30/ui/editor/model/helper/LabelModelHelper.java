/*
 * Keeps one current LabelModel for the label editor and lays out its element boxes. From a
 * LabelPager it copies the paper size and margins in millimetres. It then appends boxes in printer
 * dots in a fixed order: one box at index 0, a side-by-side pair at 1 and 2, and a stacked pair at
 * 3 and 4. The three layout getters read those indices. addLabelModel tops up loaded models toward
 * that order. calculateScaleRatio stores horizontal and vertical screen scales in fields that
 * getScaleRatio and the vertical size getters read afterwards, so most methods expect a model to
 * be set first.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.model.helper;

import android.content.Context;
import android.view.ViewGroup;

import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElement;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElementLocation;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LabelModelHelper {

    private Context context;
    private LabelModel labelModel;
    /**
     * Read only by updateLabelContentParams, which returns null while this is unset.
     */
    private LabelContentView labelContentView;
    // 水平缩放比例
    private float mHorizontalScale = 1.0f;
    // 垂直缩放比例
    private float mVerticalScale = 0.0f;
    // 缩放宽度
    private int mScaleWidth;
    // 缩放高度
    private int mScaleHeight;

    public LabelModelHelper(Context context) {
        this.context = context;
    }


    /**
     * Rebuilds the model from paper data. The previous model's isLevel value carries over, or true
     * if there was no model. Then the three layouts are appended to the new model's element list.
     */
    public void convertModel(LabelPager value) {
        boolean direction = true;
        if (labelModel != null) {
            direction = labelModel.isLevel();
        }
        labelModel = new LabelModel();
        labelModel.setLevel(direction);
        //基本参数转换
        convertLabelModelByLabelPager(value, labelModel);
        //转换布局
        convertSingleColumnsElement(labelModel);
        // Runs after the single box so this pair lands at indices 1 and 2, and the stacked pair at
        // 3 and 4.
        convertDoubleColumnsElement(labelModel);
        convertTopAndBottomDoubleColumnsElement(labelModel);
    }

    /**
     * Adopts a loaded model as current. When it has fewer than five elements, missing layout boxes
     * are appended according to its layout type. A null model is ignored and the current one
     * stays.
     */
    public void addLabelModel(LabelModel model) {
        if (model != null) {
            boolean direction = model.isLevel();
            labelModel = model;
            labelModel.setLevel(direction);
            ArrayList<LabelElement> labelElements = model.getElements();
            int layoutType = model.getLayoutType();
            int size = labelElements.size();
            if (size < 5) {
                // An empty model gets all three layouts, five boxes in total.
                if (size == 0) {
                    convertSingleColumnsElement(model);
                    convertDoubleColumnsElement(model);
                    convertTopAndBottomDoubleColumnsElement(model);
                } else {
                    // Layout type 0: three elements gain the stacked pair and one element gains
                    // both pairs, while two or four elements get nothing.
                    if (layoutType == 0) {
                        if (labelElements.size() == 3) {
                            convertTopAndBottomDoubleColumnsElement(model);
                        } else if (labelElements.size() == 1) {
                            convertDoubleColumnsElement(model);
                            convertTopAndBottomDoubleColumnsElement(model);
                        }
                    } else if (layoutType == 1) {
                        // Layout type 1: three elements gain the stacked pair; any other count
                        // gets a single box first, then the stacked pair.
                        if (labelElements.size() == 3) {
                            convertTopAndBottomDoubleColumnsElement(model);
                        } else {
                            convertSingleColumnsElement(model);
                            // True only when two elements came in, so the appended single box
                            // moves from the end to index 0, e.g. [a, b, s] becomes [s, a, b].
                            if (labelElements.size() == 3) {
                                LabelElement labelElement = labelElements.get(2);
                                labelElements.remove(2);
                                labelElements.add(0, labelElement);
                            }
                            convertTopAndBottomDoubleColumnsElement(model);
                        }
                    } else if (layoutType == 2) {
                        // Layout type 2 with two elements, a stacked pair t and b: the single box
                        // s is appended and moved to the front, giving [s, t, b].
                        convertSingleColumnsElement(model);
                        if (labelElements.size() == 3) {
                            LabelElement labelElement = labelElements.get(2);
                            labelElements.remove(2);
                            labelElements.add(0, labelElement);
                        }
                        convertDoubleColumnsElement(model);
                        // After the side-by-side pair d1 and d2 is appended, the list is [s, t, b,
                        // d1, d2]. The two swaps give [s, d1, d2, t, b], the order the getters
                        // expect.
                        if (labelElements.size() == 5) {
                            Collections.swap(labelElements, 1, 3);
                            Collections.swap(labelElements, 2, 4);
                        }
                    }
                }
            }
        }
    }

    public void updateLabelDirection(boolean direction) {
        if (labelModel != null) {
            labelModel.setLevel(direction);
        }
    }

    /**
     * Sizes the content view to the paper in dots, rounded up. It changes the view's existing
     * LayoutParams object and returns it, returns null without a view, and needs a model to be
     * set.
     */
    public ViewGroup.LayoutParams updateLabelContentParams() {
        int dotPerMM = labelModel.getDotPerMM();
        float labelWidth = labelModel.getLabelWidth();
        float labelHeight = labelModel.getLabelHeight();
        if (labelContentView != null) {
            ViewGroup.LayoutParams layoutParams = labelContentView.getLayoutParams();
            // E.g. 8 dots per mm and a 40 x 30 mm label give 320 x 240.
            int width = (int) Math.ceil(dotPerMM * labelWidth);
            layoutParams.width = width;
            int height = (int) Math.ceil(dotPerMM * labelHeight);
            layoutParams.height = height;
            return layoutParams;
        }
        return null;
    }


    /**
     * Computes the paper size in dots, refreshes both stored scales from it, then returns one of
     * them.
     */
    public float calculateScaleRatio(boolean isHorizontal) {
        int dotPerMM = labelModel.getDotPerMM();
        float labelWidth = labelModel.getLabelWidth();
        float labelHeight = labelModel.getLabelHeight();
        int width = (int) Math.ceil(dotPerMM * labelWidth);
        int height = (int) Math.ceil(dotPerMM * labelHeight);
        getHorizontalScaleRatio(width, height);//传入像素宽高
        // Returns mHorizontalScale when isHorizontal is false or the model's isLevel is true. Only
        // isHorizontal true with isLevel false reaches the vertical scale, which falls back to the
        // horizontal one when it is zero.
        return getScaleRatio(!isHorizontal || labelModel.isLevel());
    }

    /**
     * Decides whether a separate vertical scale is needed. The available height is the screen
     * height less 414 dp, and the label width times the horizontal ratio must fit in it.
     */
    private void checkVerticalHeightOverEditor(float ratio, int width, int height) {
        // 垂直最大高度
        int maxVerticalHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dp2px(258) - ScreenUtil.dp2px(56) - ScreenUtil.dp2px(100);
        int verticalHeight = (int) Math.ceil(ratio * width);
        if (verticalHeight <= maxVerticalHeight) {
            // It fits, so the vertical scale is reset to the zero sentinel rather than keeping a
            // value from an earlier label.
            mVerticalScale = 0;
        } else {
            // 水平画布过高，计算缩放比例
            getVerticalScaleRatio(width, height);
        }
    }
    /**
     * 计算水平缩放比例
     *
     * @param width  未缩放宽度
     * @param height 未缩放高度
     */
    private void getHorizontalScaleRatio(int width, int height) {//图片 像素宽高
        // 水平最大宽度
        int maxHorizontalWidth = ScreenUtil.dp2px(145);//145dp
        // 水平最大高度
        int maxHorizontalHeight = ScreenUtil.dp2px(323);//323dp
        // Fits the label into 323 dp wide by 145 dp tall. At one pixel per dp, 480 x 120 gives
        // ceil(120 / 480 * 323) = 81, within 145, so the width is scaled to 323 (about 0.673). 320
        // x 240 gives 243, too tall, so the height is scaled to 145 instead (145 / 240, about
        // 0.604).
        if ((int) Math.ceil(1.0f * height / width * 1.0f * maxHorizontalHeight) <= maxHorizontalWidth) {//按323dp宽缩放后高度不超过145dp
            mHorizontalScale = 1.0f * maxHorizontalHeight / width * 1.0f;
            checkVerticalHeightOverEditor(mHorizontalScale, width, height);
        } else {//高缩放
            mHorizontalScale = 1.0f * maxHorizontalWidth / height * 1.0f;
            checkVerticalHeightOverEditor(mHorizontalScale, width, height);
        }

    }

    /**
     * 计算垂直缩放比例
     *
     * @param width  未缩放宽度
     * @param height 未缩放高度
     */
    private void getVerticalScaleRatio(int width, int height) {
        // 垂直最大高度
        int maxVerticalHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dp2px(258) - ScreenUtil.dp2px(56) - ScreenUtil.dp2px(100);
        // 垂直最大宽度
        int maxVerticalWidth = ScreenUtil.dp2px(190);
        // Scales the height-to-width ratio up to the available height. E.g. for 320 x 240 with 400
        // px available, ceil(240 / 320 * 400) = 300, above 190 dp at one pixel per dp, so the
        // scale becomes 190 / 240, about 0.79.
        int w2hVerticalHeight = (int) Math.ceil(1.0f * height / width * 1.0f * maxVerticalHeight);
        if (w2hVerticalHeight <= maxVerticalWidth) {
            // 宽小于最大宽度，计算宽度缩放比例
            mVerticalScale = 1.0f * w2hVerticalHeight / height * 1.0f;
        } else {
            mVerticalScale = 1.0f * maxVerticalWidth / height * 1.0f;
        }
    }

    /**
     * 获取缩放比例
     *
     * @param isHorizontal 是否水平方向打印
     * @return float 缩放比例
     */
    public float getScaleRatio(boolean isHorizontal) {
        if (isHorizontal) {
            return mHorizontalScale;
        } else {
            return mVerticalScale != 0 ? mVerticalScale : mHorizontalScale;//未设置垂直比例时取 mHorizontalScale
        }
    }

    /**
     * 获取 单栏 模板
     */
    public List<LabelElement> getSingleColumnSticker() {
        if (labelModel != null) {
            ArrayList<LabelElement> labelElements = labelModel.getElements();
            // Returns an immutable one-element list holding the box at index 0. Returns null when
            // there is no model or no elements.
            if (labelElements.size() > 0) {
                return Collections.singletonList(labelElements.get(0));
            }
        }
        return null;
    }

    /**
     * 获取 两栏 模板
     */
    public List<LabelElement> getDoubleColumnsElements() {
        if (labelModel != null) {
            ArrayList<LabelElement> labelElements = labelModel.getElements();
            // Returns a new list holding indices 1 and 2, or null without a model or with fewer
            // than three elements.
            if (labelElements.size() >= 3) {
                return new ArrayList<>(Arrays.asList(labelElements.get(1), labelElements.get(2)));
            }
        }
        return null;
    }

    /**
     * 获取 上下两栏 模板
     */
    public List<LabelElement> getTopBottomDoubleColumnsElements() {
        if (labelModel != null) {
            ArrayList<LabelElement> labelElements = labelModel.getElements();
            // Requires exactly five elements, since the stacked pair sits at indices 3 and 4.
            if (labelElements.size() == 5) {
                return new ArrayList<>(Arrays.asList(labelElements.get(3), labelElements.get(4)));
            }
        }
        return null;
    }

    /**
     * Copies paper fields into the model, and a null value leaves it untouched. Float.parseFloat
     * throws NumberFormatException on non-numeric size or offset strings and NullPointerException
     * on null ones.
     */
    private void convertLabelModelByLabelPager(LabelPager value, LabelModel labelModel) {
        if (value != null) {
            float width = Float.parseFloat(value.getWidth());
            float height = Float.parseFloat(value.getHeight());
            labelModel.setLabelWidth(width);
            labelModel.setLabelHeight(height);
            labelModel.setListId(String.valueOf(value.getGroupId()));
            labelModel.setLabelName(value.getName());
            labelModel.setLabelId(String.valueOf(value.getId()));
            labelModel.setLabelImgUrl(value.getBackgroundUrl());
            labelModel.setPaperType(value.getPaperTypeId());
            labelModel.setLayoutType(value.getLayoutType());
            labelModel.setTopOffset(Float.parseFloat(value.getTopOffset()));
            labelModel.setBottomOffset(Float.parseFloat(value.getBottomOffset()));
            labelModel.setLeftOffset(Float.parseFloat(value.getLeftOffset()));
            labelModel.setRightOffset(Float.parseFloat(value.getRightOffset()));
            float middleOffset = Float.parseFloat(value.getMiddleOffset());
            // A middle gap of 0 is stored as 2, and switchLabelPager applies the same rule so its
            // comparison matches.
            labelModel.setMiddleOffset(middleOffset == 0 ? 2 : middleOffset);
            // Uses the raw width and height strings, e.g. name Tag with width 40 and height 30
            // gives Tag 40x30.
            labelModel.setName(value.getName() + " " + value.getWidth() + "x" + value.getHeight());
            labelModel.setContentImgUrl(value.getBackgroundUrl());
        }
    }

    /**
     * 转换 单栏 模板
     *
     * @param labelModel
     */
    private void convertSingleColumnsElement(LabelModel labelModel) {
        // Appends one box covering the area inside all four margins. With 8 dots per mm, a 40 x 30
        // mm label, 2 mm left and right and 3 mm top and bottom, this gives x 16, y 24, width
        // floor(8 * 36) = 288 and height floor(8 * 24) = 192.
        int dotPerMM = labelModel.getDotPerMM();
        float labelWidth = labelModel.getLabelWidth();
        float labelHeight = labelModel.getLabelHeight();
        float topOffset = labelModel.getTopOffset();
        float bottomOffset = labelModel.getBottomOffset();
        float leftOffset = labelModel.getLeftOffset();
        float rightOffset = labelModel.getRightOffset();
        float itemContentW = labelWidth - leftOffset - rightOffset;
        ArrayList<LabelElement> labelElements = labelModel.getElements();
        LabelElement labelElement = new LabelElement();
        LabelElementLocation location = labelElement.getLocation();
        location.setX((int) Math.ceil(dotPerMM * leftOffset));
        location.setY((int) Math.ceil(dotPerMM * topOffset));
        location.setWidth((int) Math.floor(dotPerMM * itemContentW));
        location.setHeight((int) Math.floor(dotPerMM * (labelHeight - topOffset - bottomOffset)));
        labelElements.add(labelElement);
    }


    /**
     * 转换 两栏 模板
     *
     * @param labelModel
     */
    private void convertDoubleColumnsElement(LabelModel labelModel) {
        int dotPerMM = labelModel.getDotPerMM();
        float labelWidth = labelModel.getLabelWidth();
        float labelHeight = labelModel.getLabelHeight();
        float topOffset = labelModel.getTopOffset();
        float bottomOffset = labelModel.getBottomOffset();
        float leftOffset = labelModel.getLeftOffset();
        float rightOffset = labelModel.getRightOffset();
        float middleOffset = labelModel.getMiddleOffset();
        // Two equal columns split the inner width less the middle gap. In the same example with a
        // 2 mm gap, (40 - 2 - 2 - 2) / 2 = 17 mm, so each box is 136 dots wide.
        float itemContentW = (labelWidth - leftOffset - rightOffset - middleOffset) / 2;
        ArrayList<LabelElement> labelElements = labelModel.getElements();
        LabelElement labelElement = new LabelElement();
        LabelElementLocation location = labelElement.getLocation();
        location.setX((int) Math.ceil(dotPerMM * leftOffset));
        location.setY((int) Math.ceil(dotPerMM * topOffset));
        location.setWidth((int) Math.floor(dotPerMM * itemContentW));
        location.setHeight((int) Math.floor(dotPerMM * (labelHeight - topOffset - bottomOffset)));
        labelElements.add(labelElement);
        LabelElement labelElement1 = new LabelElement();
        LabelElementLocation location1 = labelElement1.getLocation();
        // The right box starts after the left margin, one column and the gap: ceil(8 * (2 + 17 +
        // 2)) = 168.
        location1.setX((int) Math.ceil(dotPerMM * (itemContentW + leftOffset + middleOffset)));
        location1.setY((int) Math.ceil(dotPerMM * (topOffset)));
        location1.setWidth((int) Math.floor(dotPerMM * itemContentW));
        location1.setHeight((int) Math.floor(dotPerMM * (labelHeight - topOffset - bottomOffset)));
        labelElements.add(labelElement1);
    }

    /**
     * 转换 上下两栏 模板
     *
     * @param labelModel
     */
    public void convertTopAndBottomDoubleColumnsElement(LabelModel labelModel) {
        // Appends two full-width boxes stacked vertically. Like the other layout builders it never
        // clears the list, so calling it again adds more boxes.
        int dotPerMM = labelModel.getDotPerMM();
        float labelWidth = labelModel.getLabelWidth();
        float labelHeight = labelModel.getLabelHeight();
        float topOffset = labelModel.getTopOffset();
        float bottomOffset = labelModel.getBottomOffset();
        float leftOffset = labelModel.getLeftOffset();
        float rightOffset = labelModel.getRightOffset();
        float middleOffset = labelModel.getMiddleOffset();
        // In the same example with a 2 mm gap, (30 - 3 - 3 - 2) / 2 = 11 mm, so each box is 88
        // dots tall and the lower one starts at ceil(8 * (3 + 11 + 2)) = 128.
        float itemContentH = (labelHeight - topOffset - bottomOffset - middleOffset) / 2;
        ArrayList<LabelElement> labelElements = labelModel.getElements();
        LabelElement labelElement = new LabelElement();
        LabelElementLocation location = labelElement.getLocation();
        location.setX((int) Math.ceil(dotPerMM * leftOffset));
        location.setY((int) Math.ceil(dotPerMM * topOffset));
        location.setWidth((int) Math.floor(dotPerMM * (labelWidth - leftOffset - rightOffset)));
        location.setHeight((int) Math.floor(dotPerMM * itemContentH));
        labelElements.add(labelElement);
        LabelElement labelElement1 = new LabelElement();
        LabelElementLocation location1 = labelElement1.getLocation();
        location1.setX((int) Math.ceil(dotPerMM * leftOffset));
        location1.setY((int) Math.ceil(dotPerMM * (topOffset + itemContentH + middleOffset)));
        location1.setWidth((int) Math.floor(dotPerMM * (labelWidth - leftOffset - rightOffset)));
        location1.setHeight((int) Math.floor(dotPerMM * itemContentH));
        labelElements.add(labelElement1);
    }

    public LabelModel getLabelModel() {
        return labelModel;
    }

    /**
     * Replaces the model as is, without adding layout boxes, unlike addLabelModel.
     */
    public void setLabelModel(LabelModel labelModel) {
        this.labelModel = labelModel;
    }

    public void setLabelContentView(LabelContentView labelContentView) {
        this.labelContentView = labelContentView;
    }

    /**
     * Maps true to layout type 0 and false to 1.
     */
    public void switchColumn(boolean isDouble) {
        if (labelModel != null) {
            labelModel.setLayoutType(isDouble ? 0 : 1);
        }
    }
    /**
     * 切换布局类型
     */
    public void switchColumn(int columnNum) {
        if (labelModel != null) {
            labelModel.setLayoutType(columnNum);
        }
    }

    /**
     * With no model, this creates and keeps a default LabelModel, so this getter also makes the
     * helper's model non-null.
     */
    public boolean isHorizontal() {
        if (labelModel != null) {
            return labelModel.isLevel();
        }
        labelModel = new LabelModel();
        return labelModel.isLevel();
    }

    /**
     * Same side effect as isHorizontal: a missing model is replaced by a default one that stays.
     */
    public int getColumnNum() {
        if (labelModel != null) {
            return labelModel.getLayoutType();
        }
        labelModel = new LabelModel();
        return labelModel.getLayoutType();
    }



    /**
     * Returns true when the paper differs from the current model in size or any margin, and also
     * when no model exists; false means the same geometry. Needs a non-null value when a model
     * exists.
     */
    public boolean switchLabelPager(LabelPager value) {
        boolean isSame = false;
        if (labelModel != null) {
            isSame = true;
            float width = Float.parseFloat(value.getWidth());
            float height = Float.parseFloat(value.getHeight());
            if (labelModel.getLabelWidth() != width || labelModel.getLabelHeight() != height) {
                isSame = false;
            } else {
                float left = Float.parseFloat(value.getLeftOffset());
                float top = Float.parseFloat(value.getTopOffset());
                float middle = Float.parseFloat(value.getMiddleOffset());
                // Mirrors the 0-to-2 rule used when the model was built, so an unchanged paper
                // compares equal.
                if (middle == 0) {
                    middle = 2;
                }
                float right = Float.parseFloat(value.getRightOffset());
                float bottom = Float.parseFloat(value.getBottomOffset());
                float c_left = labelModel.getLeftOffset();
                float c_right = labelModel.getRightOffset();
                float c_middle = labelModel.getMiddleOffset();
                float c_top = labelModel.getTopOffset();
                float c_bottom = labelModel.getBottomOffset();
                if (left != c_left || top != c_top || middle != c_middle || right != c_right || bottom != c_bottom) {
                    isSame = false;
                }
            }
        }
        return !isSame;
    }

    public void setScaleHeight(int height) {
        mScaleHeight = height;
    }

    public void setScaleWidth(int width) {
        mScaleWidth = width;
    }

    public int getScaleHeight() {
        return mScaleHeight;
    }

    public int getScaleWidth() {
        return mScaleWidth;
    }

    /**
     * Label width in dots times the vertical scale, or the horizontal one when that is zero,
     * rounded up; e.g. 320 dots at 0.79 gives 253.
     */
    public int getVerticalScaleWidth() {
        float ratio = labelModel.getDotPerMM() * labelModel.getLabelWidth();
        float scale = mVerticalScale == 0 ? mHorizontalScale : mVerticalScale;
        return (int) Math.ceil(ratio * scale);
    }

    public int getVerticalScaleHeight() {
        float ratio = labelModel.getDotPerMM() * labelModel.getLabelHeight();
        float scale = mVerticalScale == 0 ? mHorizontalScale : mVerticalScale;
        return (int) Math.ceil(ratio * scale);
    }

    /**
     * True when there is no model or every element's text is empty; the loop stops at the first
     * element with text.
     */
    public boolean isContentEmpty() {
        if (labelModel != null) {
            ArrayList<LabelElement> labelElements = labelModel.getElements();
            for (LabelElement labelElement : labelElements) {
                if (!labelElement.getTextInfo().getText().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the descriptive paper fields into the current model but keeps its size, margins and
     * elements. That suits a paper for which switchLabelPager returns false.
     */
    public void updateLabelModel(LabelPager value) {
        if (labelModel != null) {
            labelModel.setId("");
            labelModel.setScreenShotImgUrl("");
            labelModel.setScreenShotImgId("");
            labelModel.setListId(String.valueOf(value.getGroupId()));
            labelModel.setLabelName(value.getName());
            labelModel.setLabelId(String.valueOf(value.getId()));
            labelModel.setLabelImgUrl(value.getBackgroundUrl());
            labelModel.setPaperType(value.getPaperTypeId());
            labelModel.setLayoutType(value.getLayoutType());
            labelModel.setName(value.getName() + " " + value.getWidth() + "x" + value.getHeight());
            labelModel.setContentImgUrl(value.getBackgroundUrl());
        }
    }

    /**
     * Unlike getColumnNum, this returns 0 without creating a model.
     */
    public int getLayoutType() {
        if (labelModel != null) {
            return labelModel.getLayoutType();
        }
        return 0;
    }
}
