/*
 * Shows a QR code for a text content as a draggable element and stretches it over the padded area
 * under the current rotation. The bitmap is regenerated through QrcodeUtil whenever the content or
 * error-correction level changes. The content can be typed, stepped as a number, or tied to a
 * spreadsheet column, as recorded in mDataType. In progress mode, setProgressMode splits the
 * content into a number and a format, and next or prev move the number by space times progress and
 * render it through that format. State snapshots carry content, level, mode, column and step.
 */
package com.project.aimotech.editor.dragview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;

import com.project.aimotech.basiclib.entity.QrcodeProperty;
import com.project.aimotech.basiclib.util.ProgressUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.editor.R;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.abs.IView;
import com.project.aimotech.editor.state.QrcodeState;
import com.project.aimotech.scanner.util.QrcodeUtil;

public class DragQrcode extends DragView<QrcodeState> implements IView, IProgress {

    public static final int TYPE = 2;

    private Bitmap mBitmap;
    private Paint mPaint;

    // 1: manual, 2: progress, 3: excel
    private int mDataType = 1;

    private int mErrorCorrection;

    private String mContent;

    private String mFormat;

    private int mExcelColIndex;

    /**
     * Step multiplier for next and prev; starts at 1.
     */
    private long mProgress = 1;
    /**
     * Current number in progress mode, taken from the parsed content.
     */
    private long mNum;

    public DragQrcode(Context context, String content) {
        super(context);
        mContent = content;
        // Sets the level from QrcodeProperty before init builds the bitmap with it.
        initDefault();
        init();
        mErrorCorrection = QrcodeProperty.errorCorrection;
        setContentSize(80, 80);
    }

    public DragQrcode(Context context, String content, int errorCorrection) {
        super(context);
        mContent = content;
        mErrorCorrection = errorCorrection;
        init();
        setContentSize(80, 80);
    }

    @Override
    public DragQrcode copy() {
        return getViewByState(getContext(), getState());
    }

    public static DragQrcode getViewByState(Context context, QrcodeState state) {
        DragQrcode view = new DragQrcode(context, state.content, state.errorCorrection);
        view.setState(state);
        return view;
    }

    @Override
    public void setState(QrcodeState state) {
        // Geometry is applied first. The mode switch then rebuilds the progress format from the
        // content passed to the constructor.
        super.setState(state);
        switch (state.dataType) {
            case 2:
                // If the content holds no number ProgressUtil can parse, the mode stays as it was,
                // though the step is still stored.
                setProgressMode();
                setProgress(state.progress);
                break;
            case 3:
                setExcelMode();
                setExcelColIndex(state.excelColIndex);
                break;
            case 1:
            default:
                setManulMode();
                break;
        }
    }

    @Override
    public QrcodeState getState() {
        QrcodeState state = new QrcodeState();
        getState(state);
        state.content = mContent;
        state.errorCorrection = mErrorCorrection;
        state.dataType = mDataType;
        state.excelColIndex = mExcelColIndex;
        state.progress = mProgress;
        return state;
    }

    private void init() {
        setWillNotDraw(false);
        mZoomType = ZOOM_TYPE_SCALED;
        mPaint = new Paint();
        // Built once here; later changes go through setContent or setErrorCorrection.
        mBitmap = QrcodeUtil.createQRCode(mContent, mErrorCorrection);
    }

    private void initDefault() {
        mErrorCorrection = QrcodeProperty.errorCorrection;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.rotate(mDegree);
        // Same rotate-then-translate scheme as the icon view. The code is drawn over the full
        // padded area without keeping its aspect ratio.
        switch (mDegree) {
            case 90:
                canvas.translate(0, -getMeasuredWidth());
                break;
            case 180:
                canvas.translate(-getMeasuredWidth(), -getMeasuredHeight());
                break;
            case 270:
                canvas.translate(-getMeasuredHeight(), 0);
                break;
            case 0:
            default:
                break;
        }
        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        int endX = getWidth() - getPaddingRight();
        int endY = getHeight() - getPaddingBottom();

        canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new Rect(startX, startY, endX, endY), mPaint);

        canvas.restore();
    }

    @Override
    public void next(int space) {
        // Example: number 5, progress 2 and space 3 give 5 + 3 × 2 = 11, which is then formatted
        // with mFormat. This needs a successful setProgressMode first, since manual mode sets
        // mFormat to null.
        mNum += space * mProgress;
        setContent(String.format(mFormat, mNum));
    }

    @Override
    public void prev(int space) {
        mNum -= space * mProgress;
        setContent(String.format(mFormat, mNum));
    }

    @Override
    public int getDataType() {
        return mDataType;
    }

    @Override
    public void setManulMode() {
        mDataType = 1;
        mFormat = null;
    }

    @Override
    public boolean setProgressMode() {
        StringBuilder num = new StringBuilder();
        StringBuilder format = new StringBuilder();
        // ProgressUtil fills num and format from mContent. Only on success does the mode switch,
        // so a failed parse leaves mDataType, mNum and mFormat unchanged.
        if (ProgressUtil.parse(mContent, num, format)) {
            mDataType = 2;
            mNum = Long.parseLong(num.toString());
            mFormat = format.toString();
            return true;
        }
        return false;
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

    @Override
    public void setContent(String content) {
        // Unchanged content skips regeneration. mContent must not be null at this point.
        if (!mContent.equals(content)) {
            if (StringUtil.isEmpty(content)) {
                // Empty input falls back to the placeholder text from resources so a code is still
                // drawn.
                mContent = getDefaultContent();
            } else {
                mContent = content;
            }

            mBitmap = QrcodeUtil.createQRCode(mContent, mErrorCorrection);
            invalidate();
        }
    }

    @Override
    public String getDefaultContent() {
        return getResources().getString(R.string.text_default);
    }

    @Override
    public String getContent() {
        // The placeholder reads as no content, so callers get null when only the default text is
        // shown.
        return mContent.equals(getDefaultContent()) ? null : mContent;
    }

    public void setErrorCorrection(int errorCorrection) {
        mErrorCorrection = errorCorrection;
        // Regenerates the bitmap even when the level is unchanged.
        mBitmap = QrcodeUtil.createQRCode(mContent, mErrorCorrection);
        invalidate();
    }

    public int getErrorCorrection() {
        return mErrorCorrection;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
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
    public int getMinimumHeight() {
        return 32;
    }

    @Override
    public int getMinimumWidth() {
        return 32;
    }
}
