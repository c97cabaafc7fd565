/*
 * A single-label text element that lays out its content with a StaticLayout and draws it turned by
 * 0, 90, 180 or 270 degrees. Style setters change the shared TextPaint and, where line breaks can
 * change, rebuild the layout at the current text width. At 90 or 270 degrees the view's height
 * serves as the text width, so onMeasure, getViewWidth and getMinimumWidth/Height swap axes. The
 * content can also act as a counter: setProgressMode splits it into a number and a format, and
 * next/prev step that number and rewrite the text.
 */
package com.project.aimotech.editor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.util.DimenUtil;
import com.project.aimotech.basiclib.util.ProgressUtil;
import com.project.aimotech.basiclib.util.TextSizeUtil;
import com.project.aimotech.editor.Dragging;
import com.project.aimotech.editor.R;
import com.project.aimotech.editor.abs.IMultText;
import com.project.aimotech.editor.abs.IProgress;
import com.project.aimotech.editor.abs.IView;

public class QiTextView extends View implements Dragging, IProgress, IMultText, IView {

    private String mContent = "";//拓印文字
    /**
     * Null until refreshStaticLayout first runs; onMeasure, draw and getMinimumWidth/Height all
     * read it.
     */
    protected StaticLayout mStaticLayout;//静态布局
    protected int mDegree = 0;//旋转角度

    private TextPaint mTextPaint;
    private long mTypefaceId;

    private float mLineSpacingMult = 1f;
    /**
     * A negative value means the multiplier mode is in use and no extra line gap is added; zero or
     * more is an extra gap in millimetres.
     */
    private float mLineSpacingAdd = -1f;

    private Layout.Alignment mTextAlign = Layout.Alignment.ALIGN_NORMAL;
    /**
     * -1 until a size index is applied by initDefault or by a successful setTextSizeIndex.
     */
    public int mTextSizeIndex = -1;
    /**
     * Stored in millimetres; the paint holds it converted to a fraction of the text size.
     */
    private float mLetterSpacing;

    /**
     * 进度属性
     */
    private int mDataType = 1;
    private long mNum;
    /**
     * Step added per span in next/prev; with mNum 5, step 2 and span 3, next gives 11.
     */
    private long mProgress = 1L;
    private String mFormat;

    /**
     * Excel
     */
    private int mExcelColIndex;


    public QiTextView(Context context) {
        super(context);
        init();
        initDefault();
    }

    /**
     * Unlike the one-argument constructor, this skips initDefault, so the paint keeps only black,
     * non-antialiased defaults and the fields keep their declared values.
     */
    public QiTextView(Context context, boolean isEdit) {
        super(context);
        init();
    }

    /**
     * 初始化默认属性
     */
    private void initDefault() {
        mTypefaceId = TextProperty.typefaceId;
        mTextPaint.setTypeface(TypefaceLoader.load(mTypefaceId));
        mTextSizeIndex = TextProperty.textSize;
        mTextPaint.setTextSize(TextSizeUtil.getTextSize(mTextSizeIndex));
        switch (TextProperty.textAlignment) {
            case 1:
                mTextAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case 2:
                mTextAlign = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                mTextAlign = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        mTextPaint.setFakeBoldText(TextProperty.bold);
        setItalic(TextProperty.italic);
        mTextPaint.setUnderlineText(TextProperty.underline);
        mTextPaint.setStrikeThruText(TextProperty.lineThrough);
        // The global defaults pick one spacing mode: a non-negative extra gap forces the
        // multiplier to 1, and otherwise mLineSpacingAdd stays at -1 so the multiplier alone
        // applies.
        if (TextProperty.lineSpacingAdd >= 0f) {//当行间距使用行间的额外距离时
            mLineSpacingMult = 1f;
            mLineSpacingAdd = TextProperty.lineSpacingAdd;//设置行间距额外距离
        } else {
            mLineSpacingMult = TextProperty.lineSpacingMult;//如果未使用行间距额外距离，则启用mLineSpacingMult系数
        }
        mLetterSpacing = TextProperty.letterSpacing;
        // Paint letter spacing is in ems, so the millimetre value is turned into dots and divided
        // by the text size.
        mTextPaint.setLetterSpacing(DimenUtil.mm2dot(mLetterSpacing) / mTextPaint.getTextSize() );
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.BLACK);

        mTextPaint.setAntiAlias(false);
    }

    public void setText(String text) {
        mContent = text;
        // Before the first measure pass getViewWidth is 0, so this layout is only provisional
        // until onMeasure rebuilds it.
        refreshStaticLayout(getViewWidth());
        invalidate();
    }

    @Override
    public void setTypeface(long typefaceId) {
        mTypefaceId = typefaceId;
        mTextPaint.setTypeface(TypefaceLoader.load(typefaceId));
        refreshStaticLayout(getViewWidth());
        requestLayout();
        invalidate();
    }

    @Override
    public long getTypeface() {
        return mTypefaceId;
    }

    @Override
    public void setTextSize(int size) {
        mTextPaint.setTextSize( size);
        // The em-based letter spacing must be recomputed for the new size, or the physical gap
        // would grow and shrink with the font; the layout itself is rebuilt in onMeasure after
        // requestLayout.
        mTextPaint.setLetterSpacing(DimenUtil.mm2dot(mLetterSpacing) / mTextPaint.getTextSize() );
        invalidate();
        requestLayout();
    }

    public int getTextWidth(String s) {
        return (int) Math.ceil(mTextPaint.measureText(s));
    }

    @Override
    public int getTextSize() {
        return (int) mTextPaint.getTextSize();
    }

    @Override
    public boolean setTextSizeIndex(int index) {
        if (index < 0) {
            return false;
        }
        // Only indices that TextSizeUtil maps to a positive size are accepted; mTextSizeIndex is
        // left unchanged otherwise.
        if (TextSizeUtil.getTextSize(index) > 0) {
            mTextSizeIndex = index;
            setTextSize(TextSizeUtil.getTextSize(index));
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
        switch (align) {
            case 1:
                mTextAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case 2:
                mTextAlign = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                mTextAlign = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        refreshStaticLayout(getViewWidth());
        invalidate();
    }

    @Override
    public int getTextAlign() {
        // Returns the same 0/1/2 codes that setTextAlign accepts, so the two round-trip.
        switch (mTextAlign) {
            case ALIGN_OPPOSITE:
                return 1;
            case ALIGN_CENTER:
                return 2;
            case ALIGN_NORMAL:
            default:
                return 0;
        }
    }

    /**
     * 旋转View 90度
     */
    @Override
    public void rotate() {
        mDegree += 90;
        mDegree = mDegree % 360;
        // A quarter turn swaps the view's footprint, so width and height in the layout params are
        // exchanged.
        int w = getLayoutParams().width;
        getLayoutParams().width = getLayoutParams().height;
        getLayoutParams().height = w;
    }

    /**
     * 旋转View
     */
    @Override
    public void rotate(int degree){
        mDegree += degree;
        // For example, at 90 adding 270 gives 360, which becomes 0; the params swap only when
        // degree is an odd multiple of 90.
        mDegree = mDegree % 360;
        if (degree % 180 != 0) {
            int w = getLayoutParams().width;
            getLayoutParams().width = getLayoutParams().height;
            getLayoutParams().height = w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When turned sideways, text lines run along the view's height, so the height spec gives
        // the wrap width.
        if (mDegree == 90 || mDegree == 270) {
            refreshStaticLayout(MeasureSpec.getSize(heightMeasureSpec));
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                // A wrap_content width is pinned to getMinimumWidth, which at 90/270 is the
                // layout's total line height; three 20-pixel lines give a width of 60.
                super.onMeasure(MeasureSpec.makeMeasureSpec(getMinimumWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
            }else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            refreshStaticLayout(MeasureSpec.getSize(widthMeasureSpec));
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY));
            }else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        // The canvas is rotated about the top-left corner, which swings the text out of the view;
        // each translation, given in the rotated coordinates, moves it back inside the view
        // bounds.
        canvas.rotate(mDegree);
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
            default:
                break;
        }
        mStaticLayout.draw(canvas);
        canvas.restore();
    }

    public void refreshStaticLayout(int w) {
        // The extra gap is converted from millimetres to dots only in additive mode; in multiplier
        // mode it is 0.
        mStaticLayout = new StaticLayout(mContent, mTextPaint, w, mTextAlign, mLineSpacingMult, mLineSpacingAdd >= 0 ? DimenUtil.mm2dot(mLineSpacingAdd) : 0, false);
    }

    @Override
    public int getMinimumHeight() {
        if (mDegree == 90 || mDegree == 270) {
            // Sideways, the view's height spans a single line across, so the minimum is the text
            // size plus the letterSpacing value.
            return (int) (mTextPaint.getTextSize() + getLetterSpacing());
        } else {
            return mStaticLayout.getHeight();
        }
    }

    @Override
    public int getMinimumWidth() {
        if (mDegree == 0 || mDegree == 180) {
            // Mirror of getMinimumHeight: upright, width takes the single-line size and height
            // takes the layout's full height.
            return (int) (mTextPaint.getTextSize() + getLetterSpacing());
        } else {
            return mStaticLayout.getHeight();
        }
    }

    @Override
    public void setBold(boolean isBold) {
        mTextPaint.setFakeBoldText(isBold);
        invalidate();
    }

    @Override
    public boolean isBold() {
        return mTextPaint.isFakeBoldText();
    }

    @Override
    public void setItalic(boolean isItalic) {
        if (isItalic) { //软倾斜
            // A negative skew slants glyphs to the right, faking italics without an italic
            // typeface; isItalic treats any non-zero skew as italic.
            mTextPaint.setTextSkewX(-0.25f);
        } else {
            mTextPaint.setTextSkewX(0);
        }
        invalidate();
    }

    @Override
    public boolean isItalic() {
        return mTextPaint.getTextSkewX() != 0;
    }

    @Override
    public void setUnderLine(boolean isUnderLine) {
        mTextPaint.setUnderlineText(isUnderLine);
        invalidate();
    }

    @Override
    public boolean isUnderLine() {
        return mTextPaint.isUnderlineText();
    }

    @Override
    public void setLineThrough(boolean isLineThrough) {
        mTextPaint.setStrikeThruText(isLineThrough);
        invalidate();
    }

    @Override
    public boolean isLineThrough() {
        return mTextPaint.isStrikeThruText();
    }

    @Override
    public void setLineSpacingMult(float mult) {
        mLineSpacingMult = mult;
        // Setting -1 switches refreshStaticLayout back to multiplier mode with no extra gap.
        mLineSpacingAdd = -1;//使用系数时停用额外行间距
        refreshStaticLayout(getViewWidth());
        requestLayout();
    }

    @Override
    public float getLineSpacingMult() {
        return mLineSpacingMult;
    }

    @Override
    public float getLineSpacingAdd() {
        return mLineSpacingAdd;
    }

    @Override
    public void setLineSpacingAdd(float add) {
        // Additive mode resets the multiplier to 1 so only the extra gap changes spacing.
        mLineSpacingMult = 1;
        mLineSpacingAdd = add;
        refreshStaticLayout(getViewWidth());
        requestLayout();
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        mLetterSpacing = letterSpacing;
        //TextPaint的字间距系数为：mm2dot(入参)/当前TextSize
        mTextPaint.setLetterSpacing(DimenUtil.mm2dot(letterSpacing) / mTextPaint.getTextSize());
        //由于更换字间距可能会改变View的width，因此需要requestLayout重新布局
        requestLayout();
        invalidate();
    }

    @Override
    public float getLetterSpacing() {
        return mLetterSpacing;
    }

    @Override
    public void next(int span) {
        // Needs a prior successful setProgressMode so mFormat holds a format; with a format of
        // "%03d" and mNum 11 the text becomes "011".
        mNum += span * mProgress;
        setContent(String.format(mFormat, mNum));
    }

    @Override
    public void prev(int span) {
        mNum -= span * mProgress;
        setContent(String.format(mFormat, mNum));
    }

    @Override
    public int getDataType() {
        return mDataType;
    }

    @Override
    public void setManulMode() {
        mDataType = 1;
        // Clearing the format ends counter mode; next/prev then have no format to apply.
        mFormat = null;
    }

    /**
     * 设置进度模式
     * @return 当前文本是否满足设置进度的条件
     */
    @Override
    public boolean setProgressMode() {
        StringBuilder sb = new StringBuilder();//save the digits
        StringBuilder format = new StringBuilder();//save the format
        // ProgressUtil fills sb with the digit run and format with the rest of the text as a
        // format string; the mode changes only if both parsing steps succeed.
        if (ProgressUtil.parse(mContent, sb, format)) {//parse digits and format from the content
            try {
                // Digit runs too long for a long throw here, so the content is kept out of
                // progress mode.
                mNum = Long.parseLong(sb.toString());
            } catch (NumberFormatException e) {
                return false;
            }
            mDataType = 2;
            mFormat = format.toString();
            return true;
        }
        return false;
    }

    /**
     * 设置步进值
     * @param step 步进值
     */
    @Override
    public void setProgress(long step) {
        mProgress = step;
    }

    /**
     * 获取步进值
     * @return 步进值
     */
    @Override
    public long getProgress() {
        return mProgress;
    }

    /**
     * 获取进度当前数字
     * @return 当前数字
     */
    @Override
    public long getNumber() {
        return mNum;
    }

    @Override
    public void setExcelMode() {
        mDataType = 3;
    }

    /**
     * 获取填入TextView中默认文本
     * @return 默认文本
     */
    @Override
    public String getDefaultContent() {
        return getResources().getString(R.string.text_default);
    }

    @Override
    public void setExcelColIndex(int index) {
        mExcelColIndex = index;
    }

    @Override
    public int getExcelColIndex() {
        return mExcelColIndex;
    }

    @Override
    public void setContent(String content) {
        // A null content shows the default text, and getContent turns that default back into null.
        mContent = content == null ? getDefaultContent() : content;
        refreshStaticLayout(getViewWidth());
        requestLayout();
        invalidate();
    }

    public int getViewWidth() {
        if (mDegree == 90 || mDegree == 270) {
            // Returns the size along which lines wrap: the measured height when the view is turned
            // sideways.
            return getMeasuredHeight();
        } else {
            return getMeasuredWidth();
        }
    }

    @Override
    public String getContent() {
        // Any text equal to the default resource string is reported as null, even if it was set
        // explicitly.
        return mContent.equals(getDefaultContent()) ? null : mContent;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
