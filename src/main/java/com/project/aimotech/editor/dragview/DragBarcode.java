/*
 * Renders its content as a one-dimensional barcode inside a draggable, rotatable editor view. The
 * content is first normalised for the chosen format by transfer and then encoded by BarcodeUtil
 * into a boolean array with one entry per module. onDraw paints each true module as a vertical
 * line and can place the text above or below the bars. mModuleWidth links view size to module
 * count: content width is module count times module width, and touch resizing and size changes
 * recompute it. One TextPaint holds all text styling and also sets the content height (text size
 * plus mMinBarcodeSize). BarcodeState carries the settings through getState and setState, and
 * progress mode turns the numeric part of the content into a counter that next and prev step and
 * re-encode.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.project.aimotech.basiclib.entity.BarcodeProperty;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.util.ProgressUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basiclib.util.TextSizeUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.editor.R;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.abs.IText;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.BarcodeState;
import com.project.aimotech.scanner.util.BarcodeUtil;

public class DragBarcode extends DragView<BarcodeState> implements IView, IText, IProgress {
    /**
     * Value returned by getType for every barcode view.
     */
    public static final int TYPE = 1;

    /**
     * Height in px kept for the bars next to the text; the content height is text size plus this
     * value, and the field is static, so one change affects every barcode view.
     */
    public static int mMinBarcodeSize = 16;

    private String mContent;
    private TextPaint mPaint;
    /**
     * One entry per module: true draws a bar, false leaves a gap; null only after a failed encode
     * in the first constructor, which isValid reports.
     */
    private boolean[] mCode;

    private long mTypefaceId;
    private int mTextSizeIndex;
    /**
     * 1 puts the text above the bars, 2 below, any other value hides it; in the first constructor
     * initDefault overwrites the default of 2.
     */
    private int mTextPosition = 2;

    /**
     * transfer reads this code: 1 uses toCode39, 2 uses toCodabar, and 3, 4 and 5 pass 7, 12 and
     * 11 to toEAN and then append getVeriCode's result.
     */
    private int mBarcodeFormat;

    /**
     * Pixels per module as a float; the touch-resize path clamps it to at least 1.
     */
    private float mModuleWidth = 1;

    // progress
    private int mDataType = 1;
    /**
     * Amount added to mNum for each count passed to next or prev.
     */
    private long mProgress = 1;
    /**
     * Counter that progress mode takes from the content and writes back through mFormat.
     */
    private long mNum;
    /**
     * String.format pattern that rebuilds the content from mNum, for example "%07d".
     */
    private String mFormat;

    // excel
    private int mExcelColIndex;

    /**
     * Order matters: init creates the paint before its text size is read, and initDefault sets the
     * global format before transfer normalises the content for it. If encoding fails, mCode stays
     * null and no size is set, so callers must check isValid.
     */
    public DragBarcode(Context context, String content) {
        super(context);

        mContent = content;
        init();
        initDefault();
        transfer();
        mCode = BarcodeUtil.encode(mContent, mBarcodeFormat);
        if (null != mCode) {
            setContentSize(mCode.length, (int) (mPaint.getTextSize() + mMinBarcodeSize));
        }
    }

    /**
     * After refreshCode returns, mCode is non-null, so only a failed encode in the first
     * constructor makes this false.
     */
    public boolean isValid() {
        return null != mCode;
    }

    /**
     * Used when rebuilding from a saved state. It skips initDefault and transfer, so
     * mBarcodeFormat is still 0 here. A failed encode becomes an empty array so that sizing and
     * drawing never see null; setState then applies the saved format.
     */
    public DragBarcode(Context context, String content, boolean forState) {
        super(context);

        mContent = content;
        init();
        mCode = BarcodeUtil.encode(mContent, mBarcodeFormat);
        if (null == mCode) {
            mCode = new boolean[0];
        }
        setContentSize(mCode.length, (int) (mPaint.getTextSize() + mMinBarcodeSize));
    }

    /**
     * With anti-aliasing off, bar edges have no blended pixels; setWillNotDraw(false) makes sure
     * onDraw is called.
     */
    private void init() {
        mPaint = new TextPaint();
        mPaint.setAntiAlias(false);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    private void initDefault() {
        mBarcodeFormat = BarcodeProperty.barcodeFormat;
        mTextPosition = BarcodeProperty.textPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas is rotated by mDegree and then translated so the rotated drawing lands back
        // inside the view. fwidth and fheight are the unrotated barcode dimensions, swapped at 90
        // and 270 degrees. For example, at 90 degrees on a 60×200 view, fwidth=200 and fheight=60,
        // and translate(0, -60) maps the barcode onto screen x 0..60 and y 0..200. Any other angle
        // leaves both at 0.
        canvas.save();
        int fwidth = 0;
        int fheight = 0;
        canvas.rotate(mDegree);
        switch (mDegree) {
            case 0:
                fwidth = getMeasuredWidth();
                fheight = getMeasuredHeight();
                break;
            case 90:
                fwidth = getMeasuredHeight();
                fheight = getMeasuredWidth();
                canvas.translate(0, -fheight);
                break;
            case 180:
                fwidth = getMeasuredWidth();
                fheight = getMeasuredHeight();
                canvas.translate(-getMeasuredWidth(), -fheight);
                break;
            case 270:
                fwidth = getMeasuredHeight();
                fheight = getMeasuredWidth();
                canvas.translate(-fwidth, 0);
                break;
        }

        int padding = getPaddingLeft();
        int startX = padding;
        float startY = padding;
        mPaint.setTextScaleX(1);
        float textWidth = mPaint.measureText(mContent);
        int available = fwidth - 2 * padding;
        // The text is squeezed horizontally only when it would not fit, to 95% of the exact fit;
        // for example, 300 px of text with 200 px available gives sx = 200/300*0.95 ≈ 0.633.
        float sx = 1;
        if (textWidth > available) {
            sx = available / textWidth * 0.95f;
        }
        mPaint.setTextScaleX(sx);
        // the text is aligned over the width of the bars, not the whole view
        int codeWidth = (int) (mModuleWidth * mCode.length + 2 * padding);
        // Bottom of the bars; it is raised by the text size when the text sits below.
        float stopY = fheight - padding;

        // Position 1 moves the top of the bars down by the text size and puts the baseline at 0.85
        // of the text size below the top padding. Position 2 puts the baseline 0.15 text size
        // above the bottom padding. Any other position draws no text, and the bars span the full
        // height.
        switch (mTextPosition) {
            case 1:
                startY += mPaint.getTextSize();
                canvas.drawText(mContent, getTextX(codeWidth), padding + mPaint.getTextSize() * 0.85f, mPaint);
                break;
            case 2:
                stopY -= mPaint.getTextSize();
                canvas.drawText(mContent, getTextX(codeWidth), fheight - padding - mPaint.getTextSize() * 0.15f, mPaint);
                break;
            default:
                break;
        }

        // The stroke is as wide as one module, so adjacent true modules merge into one solid bar.
        mPaint.setStrokeWidth(mModuleWidth);
        float x = startX;
        // x is advanced before drawing, so module i is a line of width mModuleWidth centred at startX +
        // (i + 1) * mModuleWidth. False modules leave a gap.
        for (int i = 0; i < mCode.length; i++) {
            x += mModuleWidth;
            if (mCode[i]) {
                canvas.drawLine(x, startY, x, stopY, mPaint);
            }
        }
        canvas.restore();
    }

    /**
     * stopX is the width of the bar run including both paddings; for example, 95 modules at width
     * 2 with padding 10 give 210, so centred text is drawn at x=105.
     */
    private float getTextX(int stopX) {
        switch (mPaint.getTextAlign()) {
            case LEFT:
                return mPadding;
            case RIGHT:
                return stopX - mPadding;
            case CENTER:
                return stopX / 2.f;
        }
        return 0;
    }

    /**
     * Module width is recomputed only when the finger lifts, and only for the handle that
     * stretches along the bar run at the current angle. The run is then resized to mModuleWidth times the
     * module count, with at least 1 px per module.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superTouch = super.onTouchEvent(event);
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return superTouch;
        }

        int w;
        int h;
        // mEventType comes from the parent class, and each case pairs one handle with the only
        // angle at which that handle stretches along the bars. The content sizes are ints, so the
        // division truncates: 200 px over 95 modules gives a module width of 2, and the run
        // becomes 190 px.
        switch (mEventType) {
            case 4:
                if (mDegree == 90) {
                    mModuleWidth = getContentHeight() / mCode.length;
                    if (mModuleWidth < 1) {
                        mModuleWidth = 1;
                    }
                    h = (int) (mModuleWidth * mCode.length);
                    setContentSize(0.0F, h);
                    invalidate();
                }
                break;
            case 2:
                if (mDegree == 270) {
                    mModuleWidth = getContentHeight() / mCode.length;
                    if (mModuleWidth < 1) {
                        mModuleWidth = 1;
                    }
                    h = (int) (mModuleWidth * mCode.length);
                    // The new origin is set from the recorded bottom edge, so that edge stays in
                    // place while the run shrinks or grows toward it.
                    setContentSize((int) mOriLeft, (int) mOriBottom - h, 0.0F, h);
                }
                break;
            case 1:
                if (mDegree == 180) {
                    mModuleWidth = getContentWidth() / mCode.length;
                    if (mModuleWidth < 1) {
                        mModuleWidth = 1;
                    }
                    w = (int) (mModuleWidth * mCode.length);
                    // The new origin is set from the recorded right edge, so that edge stays in
                    // place at 180 degrees.
                    setContentSize((int) (mOriRight - w), (int) mOriTop, w, 0.0F);
                }
                break;
            case 3:
                if ((mDegree == 0)) {
                    mModuleWidth = getContentWidth() / mCode.length;
                    if (mModuleWidth < 1) {
                        mModuleWidth = 1;
                    }
                    w = (int) (mModuleWidth * mCode.length);
                    setContentSize(w, 0.0F);
                    invalidate();
                }
                break;
            default:
                break;
        }
        return superTouch;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The module width is recomputed from the side the bars run along (the height at 90 and
        // 270 degrees), minus padding on both sides. It is neither truncated nor clamped here: 210
        // px with padding 10 over 95 modules gives 2.0.
        super.onSizeChanged(w, h, oldw, oldh);
        switch (mDegree) {
            case 0:
                break;
            case 90:
                w = h;
                break;
            case 180:
                break;
            case 270:
                w = h;
                break;
            default:
                w = 0;
                break;
        }
        mModuleWidth = Float.valueOf(w - 2 * getPaddingLeft()) / mCode.length;
    }

    /**
     * @param position 1 shows the text above the bars, 2 below them, any other value hides it
     */
    public void setTextPosition(int position) {
        mTextPosition = position;
        invalidate();
    }

    /**
     * @return 1 for text above the bars, 2 for text below them, any other value for no text
     */
    public int getTextPostion() {
        return mTextPosition;
    }

    @Override
    public void setTypeface(long typefaceId) {
        mTypefaceId = typefaceId;
        mPaint.setTypeface(TypefaceLoader.load(typefaceId));
    }

    @Override
    public long getTypeface() {
        return mTypefaceId;
    }

    @Override
    public void setTextSize(int textSize) {
        // Growing the text keeps at least mMinBarcodeSize for the bars: a height of 40 with new
        // size 30 leaves 10 < 16, so the height becomes 46. Shrinking the text never lowers the
        // height. The scaling below matches onDraw but measures against the content width.
        int cheight = getContentHeight();
        if (textSize > mPaint.getTextSize()) {
            if (cheight - textSize < mMinBarcodeSize) {
                cheight = textSize + mMinBarcodeSize;
            }
        }
        mPaint.setTextSize(textSize);
        mPaint.setTextScaleX(1);
        float textWidth = mPaint.measureText(mContent);
        int available = getContentWidth();
        float sx = 1;
        if (textWidth > available) {
            sx = available / textWidth * 0.95f;
        }
        mPaint.setTextScaleX(sx);

        // adjust
        setContentSize(0.0F, cheight);
        invalidate();
    }

    @Override
    public int getTextSize() {
        return 0;
    }

    @Override
    public boolean setTextSizeIndex(int textSizeIndex) {
        // The index is stored only when TextSizeUtil maps it to a positive size; a negative index
        // or a size of zero or less returns false and changes nothing.
        if (textSizeIndex < 0) {
            return false;
        }
        if (TextSizeUtil.getTextSize(textSizeIndex) > 0) {
            mTextSizeIndex = textSizeIndex;
            setTextSize(TextSizeUtil.getTextSize(textSizeIndex));
            return true;
        }
        return false;
    }

    @Override
    public int getTextSizeIndex() {
        return mTextSizeIndex;
    }

    @Override
    public void setTextAlign(int align) {
        // 0 is left, 1 is right, and any other value is centre, the same mapping getTextAlign
        // reverses (centre reads back as 2).
        switch (align) {
            case 0:
                mPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                mPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                mPaint.setTextAlign(Paint.Align.CENTER);
                break;
        }
        invalidate();
    }

    @Override
    public int getTextAlign() {
        int textAlign = 0;
        switch (mPaint.getTextAlign()) {
            case LEFT:
                textAlign = 0;
                break;
            case RIGHT:
                textAlign = 1;
                break;
            default:
            case CENTER:
                textAlign = 2;
                break;
        }
        return textAlign;
    }

    @Override
    public void setBold(boolean isBold) {
        mPaint.setFakeBoldText(isBold);
        invalidate();
    }

    @Override
    public void setItalic(boolean isItalic) {
        if (isItalic) {
            mPaint.setTextSkewX(-0.25f);
        } else {
            mPaint.setTextSkewX(0);
        }
        invalidate();
    }

    @Override
    public void setUnderLine(boolean isUnderLine) {
        mPaint.setUnderlineText(isUnderLine);
        invalidate();
    }

    @Override
    public void setLineThrough(boolean isLineThrough) {
        mPaint.setStrikeThruText(isLineThrough);
        invalidate();
    }

    @Override
    public boolean isBold() {
        return mPaint.isFakeBoldText();
    }

    @Override
    public boolean isItalic() {
        // Any non-zero skew counts as italic, though setItalic only ever uses -0.25 or 0.
        return mPaint.getTextSkewX() != 0;
    }

    @Override
    public boolean isUnderLine() {
        return mPaint.isUnderlineText();
    }

    @Override
    public boolean isLineThrough() {
        return mPaint.isStrikeThruText();
    }

    @Override
    protected void onClick(float x, float y) {

    }

    @Override
    public void next(int count) {
        // This needs a successful setProgressMode first, so that mFormat is set. For example, mNum
        // 41, progress 2 and count 3 give 47, which "%07d" turns into "0000047"; setContent then
        // normalises it through transfer again before encoding.
        mNum += count * mProgress;
        setContent(String.format(mFormat, mNum));
    }

    @Override
    public void prev(int count) {
        mNum -= count * mProgress;
        setContent(String.format(mFormat, mNum));
    }

    @Override
    public int getDataType() {
        return mDataType;
    }

    @Override
    public void setManulMode() {
        mDataType = 1;
    }

    @Override
    public boolean setProgressMode() {
        // For formats 3, 5 and 4, the counter is the leading 7, 11 or 12 digits, the part before
        // the appended check digit. Other formats rely on ProgressUtil.parse to split the number
        // from its pattern. mDataType changes only on success, and Long.parseLong throws
        // NumberFormatException if those characters are not digits.
        boolean res = false;
        StringBuilder sbInt = new StringBuilder();
        StringBuilder sbFormat = new StringBuilder();
        switch (mBarcodeFormat) {
            case 3:
                mNum = Long.parseLong(mContent.substring(0, 7));
                mFormat = "%07d";
                res = true;
                mDataType = 2;
                break;
            case 5:
                mNum = Long.parseLong(mContent.substring(0, 11));
                mFormat = "%011d";
                res = true;
                mDataType = 2;
                break;
            case 4:
                mNum = Long.parseLong(mContent.substring(0, 12));
                mFormat = "%012d";
                res = true;
                mDataType = 2;
                break;
            default:
                res = ProgressUtil.parse(mContent, sbInt, sbFormat);
                if (res) {
                    mDataType = 2;
                    mNum = Long.parseLong(sbInt.toString());
                    mFormat = sbFormat.toString();
                }
                break;
        }
        return res;
    }

    @Override
    public void setProgress(long progress) {
        mProgress = progress;
    }

    @Override
    public long getProgress() {
        return mProgress;
    }

    @Override
    public long getNumber() {
        return mNum;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public IView getView() {
        return this;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    @Override
    public void setContent(String content) {
        // Empty input falls back to the default string before encoding.
        mContent = StringUtil.isEmpty(content) ? getDefaultContent() : content;
        refreshCode();
    }

    @Override
    public String getDefaultContent() {
        return getResources().getString(R.string.code_default);
    }

    @Override
    public String getContent() {
        // Returns null while the placeholder is shown, so callers see no user content in that
        // case.
        if (mContent.equals(getDefaultContent())) {
            return null;
        }
        return mContent;
    }

    @Override
    public DragBarcode copy() {
        return getViewByState(getContext(), getState());
    }

    public static DragBarcode getViewByState(Context context, BarcodeState state) {
        // Built with the state constructor so that setState, not the global defaults, supplies
        // format and styling.
        DragBarcode view = new DragBarcode(context, state.content, true);
        view.setState(state);
        return view;
    }

    @Override
    public void setState(BarcodeState state) {
        // setBarcodeFormat runs first, re-normalising and re-encoding the content for the saved
        // format. A negative textSizeIndex means the absolute textSize is used instead. Restoring
        // dataType 2 re-derives the counter from the restored content.
        setBarcodeFormat(state.barcodeFormat);
        super.setState(state);
        if (state.textSizeIndex < 0) {
            mPaint.setTextSize(state.textSize);
        } else {
            mTextSizeIndex = state.textSizeIndex;
            mPaint.setTextSize(TextSizeUtil.getTextSize(state.textSizeIndex));
        }
        mTypefaceId = state.typefaceId;
        mPaint.setTypeface(TypefaceLoader.load(state.typefaceId));
        mPaint.setFakeBoldText(state.isBold);
        setItalic(state.isItalic);
        mPaint.setUnderlineText(state.isUnderLine);
        mPaint.setStrikeThruText(state.isLineThrough);
        mTextPosition = state.textPosition;
        switch (state.dataType) {
            case 3:
                setExcelMode();
                setExcelColIndex(state.excelColIndex);
                break;
            case 2:
                setProgressMode();
                setProgress(state.progress);
                break;
            case 1:
            default:
                setManulMode();
                break;
        }
        switch (state.textAlign) {
            case 0:
                mPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                mPaint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                mPaint.setTextAlign(Paint.Align.CENTER);
                break;
        }
    }

    @Override
    public BarcodeState getState() {
        BarcodeState state = new BarcodeState();
        getState(state);
        // The stored content is the normalised form, so for formats 3 to 5 it already includes the
        // check digit.
        state.content = mContent;
        state.textSizeIndex = mTextSizeIndex;
        state.textSize = getTextSize();
        state.typefaceId = mTypefaceId;
        state.isBold = isBold();
        state.isItalic = isItalic();
        state.isUnderLine = isUnderLine();
        state.isLineThrough = isLineThrough();
        state.textAlign = getTextAlign();
        state.barcodeFormat = mBarcodeFormat;
        state.textPosition = mTextPosition;
        state.dataType = getDataType();
        state.progress = mProgress;
        state.excelColIndex = mExcelColIndex;
        return state;
    }

    @Override
    public int getMinimumWidth() {
        // Along the bars the minimum is one pixel per module; across them it is the text size plus
        // mMinBarcodeSize plus 2.
        if (mDegree == 0 || mDegree == 180) {
            return mCode.length;
        }
        return (int) (mPaint.getTextSize() + mMinBarcodeSize) + 2;
    }

    @Override
    public int getMinimumHeight() {
        if (mDegree == 0 || mDegree == 180) {
            return (int) (mPaint.getTextSize() + mMinBarcodeSize) + 2;
        }
        return mCode.length;
    }

    public int getBarcodeFormat() {
        return mBarcodeFormat;
    }

    public void setBarcodeFormat(int barcodeFormat) {
        mBarcodeFormat = barcodeFormat;
        refreshCode();
        // The counter width depends on the format, so progress mode re-derives mNum and mFormat.
        if (mDataType == 2) {
            setProgressMode();
        }
    }

    private void refreshCode() {
        transfer();
        mCode = BarcodeUtil.encode(mContent, mBarcodeFormat);
        // On a failed encode, a toast is shown and the default content is encoded instead; on
        // success, the content width becomes module count times module width.
        if (mCode == null) {// input error
            mContent = getDefaultContent();
            ToastUtil.toastCenter(getContext(), R.string.tip_input_error);
            refreshCode();
        } else {
            int w = (int) (mCode.length * mModuleWidth);
            setContentSize(w, 0.0F);
            invalidate();
        }
    }

    private void transfer() {
        // Formats not listed leave the content unchanged.
        switch (mBarcodeFormat) {
            case 1:
                mContent = BarcodeUtil.toCode39(mContent);
                break;
            case 2:
                mContent = BarcodeUtil.toCodabar(mContent);
                break;
            case 3:
                mContent = BarcodeUtil.toEAN(mContent, 7);
                mContent += BarcodeUtil.getVeriCode(mContent);
                break;
            case 4:
                mContent = BarcodeUtil.toEAN(mContent, 12);
                mContent += BarcodeUtil.getVeriCode(mContent);
                break;
            case 5:
                mContent = BarcodeUtil.toEAN(mContent, 11);
                mContent += BarcodeUtil.getVeriCode(mContent);
                break;
        }
    }

    @Override
    public void setExcelMode() {
        mDataType = 3;
    }

    @Override
    public void setExcelColIndex(int colIndex) {
        mExcelColIndex = colIndex;
    }

    @Override
    public int getExcelColIndex() {
        return mExcelColIndex;
    }
}
