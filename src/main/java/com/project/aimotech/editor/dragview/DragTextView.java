/*
 * Wraps a QiTextView in a DragView container so a block of text can be placed and sized in the
 * editor, and converts its appearance to and from a MultTextState. Each constructor adds the text
 * view as a child and sets its content and a starting content size. getState copies the base
 * container fields and then the text attributes. setState applies the text attributes first and
 * the container state last, and copy and getViewByState use that pair to build a duplicate.
 * onMeasure and setContentSize keep the container at least as large as the laid-out text plus
 * padding, and lay the text out against whichever side is horizontal after rotation.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.project.aimotech.basiclib.util.TextSizeUtil;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.custom.QiTextView;
import com.project.aimotech.editor.state.MultTextState;

public class DragTextView extends DragView<MultTextState> {
    /**
     * Type code returned by getType; DragTime hides it with its own value and override.
     */
    public static final int TYPE = 0;

    /**
     * Inner text view that does the drawing; every text attribute in getState and setState is read
     * from or written to it, and getView returns it as the IView.
     */
    protected QiTextView mTextView;

    public DragTextView(Context context) {
        super(context);
        mZoomType = ZOOM_TYPE_ADAPTER;
        mTextView = new QiTextView(getContext());
        addView(mTextView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Starts the content at width 100 and passes WRAP_CONTENT, which is negative, as the height,
     * so the height-adjusting branch in setContentSize is skipped.
     */
    public DragTextView(Context context, String text) {
        super(context);
        mZoomType = ZOOM_TYPE_ADAPTER;
        mTextView = new QiTextView(getContext());
        addView(mTextView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mTextView.setContent(text);
        setContentSize(100.0F, (float) ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same as the text constructor but passes isMoveable to the QiTextView; getViewByState uses
     * this form with true.
     */
    public DragTextView(Context context, String text, boolean isMoveable) {
        super(context);
        mZoomType = ZOOM_TYPE_ADAPTER;
        mTextView = new QiTextView(getContext(), isMoveable);
        addView(mTextView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mTextView.setContent(text);
        setContentSize(100.0F, (float) ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a hint label with text size index 0, a wrap-content child width, and a content width
     * of the given width minus three paddings, e.g. width 300 with padding 10 gives 270.
     */
    public DragTextView(Context context, String hint, int width) {
        super(context);
        mZoomType = ZOOM_TYPE_ADAPTER;
        mTextView = new QiTextView(getContext());
        mTextView.setTextSizeIndex(0);
        addView(mTextView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mTextView.setContent(hint);
        setContentSize(width - mPadding * 3, (float) ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getMinimumHeight() {
        return mTextView.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mTextView.getMinimumWidth();
    }

    @Override
    public IView getView() {
        return mTextView;
    }

    @Override
    public MultTextState getState() {
        // Base container fields are filled by getState(state) first, then each text attribute is
        // copied from the text view, including the data mode and its progress value or column
        // index.
        MultTextState state = new MultTextState();
        getState(state);
        state.content = mTextView.getContent();
        state.textSize = mTextView.getTextSize();
        state.textSizeIndex = mTextView.getTextSizeIndex();
        state.typefaceId = mTextView.getTypeface();
        state.isBold = mTextView.isBold();
        state.isItalic = mTextView.isItalic();
        state.isUnderLine = mTextView.isUnderLine();
        state.isLineThrough = mTextView.isLineThrough();
        state.lineSpacingMult = mTextView.getLineSpacingMult();
        state.lineSpacingAdd = mTextView.getLineSpacingAdd();
        state.letterSpacing = mTextView.getLetterSpacing();
        state.textAlign = mTextView.getTextAlign();
        state.progress = mTextView.getProgress();
        state.dataType = mTextView.getDataType();
        state.excelColIndex = mTextView.getExcelColIndex();
        return state;
    }

    @Override
    public void setState(MultTextState state) {
        // A negative textSizeIndex marks a state that holds only a raw text size; the index is
        // then derived from that size and the raw size is applied as it is.
        if (state.textSizeIndex >= 0)
            mTextView.setTextSizeIndex(state.textSizeIndex);
        else {
            // no size index stored: derive it from the raw text size
            mTextView.mTextSizeIndex = TextSizeUtil.getTextSizeIndex(state.textSize);
            mTextView.setTextSize(state.textSize);
        }

        mTextView.setTypeface(state.typefaceId);
        mTextView.setBold(state.isBold);
        mTextView.setItalic(state.isItalic);
        mTextView.setUnderLine(state.isUnderLine);
        mTextView.setLineThrough(state.isLineThrough);

        // dataType selects how the content is filled: 2 restores progress mode with its progress
        // value, 3 restores Excel mode with its column index, and any other value calls
        // setManulMode.
        switch (state.dataType) {
            case 2:
                mTextView.setProgressMode();
                mTextView.setProgress(state.progress);
                break;

            case 3:
                mTextView.setExcelMode();
                mTextView.setExcelColIndex(state.excelColIndex);
                break;

            default:
                mTextView.setManulMode();
                break;
        }

        // A non-negative lineSpacingAdd takes priority; lineSpacingMult is applied only when the
        // add value is negative.
        if (state.lineSpacingAdd >= 0)
            mTextView.setLineSpacingAdd(state.lineSpacingAdd);
        else
            mTextView.setLineSpacingMult(state.lineSpacingMult);

        mTextView.setLetterSpacing(state.letterSpacing);
        mTextView.setTextAlign(state.textAlign);

        super.setState(state);
    }

    @Override
    public DragTextView copy() {
        return getViewByState(getContext(), getState());
    }

    public static DragTextView getViewByState(Context context, MultTextState state) {
        // Content is passed through the constructor because setState does not restore it.
        DragTextView tv = new DragTextView(context, state.content, true);
        tv.setState(state);
        return tv;
    }

    /**
     * Raises either dimension to the text view's minimum plus padding on both sides as an EXACTLY
     * spec, e.g. minimum width 80 with padding 10 turns any width below 100 into exactly 100;
     * larger specs pass through with their own mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth, measuredHeight;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMinSize = getMinimumWidth() + mPadding * 2;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMinSize = getMinimumHeight() + mPadding * 2;
        if (widthSize < widthMinSize) {
            measuredWidth = MeasureSpec.makeMeasureSpec(widthMinSize, MeasureSpec.EXACTLY);
        } else {
            measuredWidth = widthMeasureSpec;
        }
        View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightSize < heightMinSize) {
            measuredHeight = MeasureSpec.makeMeasureSpec(heightMinSize, MeasureSpec.EXACTLY);
        } else {
            measuredHeight = heightMeasureSpec;
        }
        super.onMeasure(measuredWidth, measuredHeight);
    }

    /**
     * Outside 90 and 270 degrees the text is laid out to the requested width, otherwise to the
     * requested height. A non-negative size on the other axis becomes a content offset and is
     * replaced by WRAP_CONTENT, e.g. height 100, contentHeight 10 and text minimum height 60 give
     * (100 + 20 - 60) / 2 = 30. The layout is refreshed before that minimum is read.
     */
    @Override
    protected void setContentSize(int contentWidth, int contentHeight, float width, float height) {
        if (mDegree != 90 && mDegree != 270) {
            mTextView.refreshStaticLayout((int) width);
            if (height >= 0) {
                contentHeight = (int) ((height + contentHeight*2 - mTextView.getMinimumHeight()) / 2);
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            mTextView.refreshStaticLayout((int) height);
            if (width >= 0) {
                contentWidth = (int) ((width + contentWidth*2 - mTextView.getMinimumWidth()) / 2);
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        super.setContentSize(contentWidth, contentHeight, width, height);
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
