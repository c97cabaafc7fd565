/*
 * Renders a label element's text as rotated columns of characters for a custom view.
 * setLabelElement positions the view from the element's location, configures a private TextPaint
 * from the element's text settings, and splits the text, or a localized hint when the text is
 * empty, into lineTexts. onMeasure stores a rough text extent from lineTexts. onDraw rotates the
 * canvas and walks lineTexts character by character, using that extent to place the first column
 * and the alignment to shift each column. setLabelElement must run before drawing has anything to
 * show, since lineTexts starts empty.
 */
package com.project.aimotech.phomemom110.d30.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElement;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElementLocation;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelTextInfo;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.phomemom110.d30.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 古文字体编辑显示
 */
public class VerticalTextView extends AppCompatTextView {

    /**
     * Separate copy of the view's paint; all custom measuring and drawing goes through it, not
     * through the inherited TextView paint.
     */
    private TextPaint mTextPaint;
    /**
     * 对齐方式
     */
    private int alignment = 2;
    /**
     * Pixel gaps between columns (line) and between successive characters within a column; init
     * sets them to 4 and 6.
     */
    private int mLineSpacingExtra, mCharSpacingExtra;
    /**
     * True while the hint is shown instead of label text; it changes how the first column is
     * placed and lets switchAntiAlias suppress drawing.
     */
    private boolean isEmpty = false;
    //存储文字粗略的Width 和 Height
    private int[] mTextAreaRoughBound;
    /**
     * Source of position, size and text settings; null until setLabelElement is called, and most
     * methods do nothing while it is null.
     */
    private LabelElement labelElement;
    /**
     * Split text, one entry per drawn column; rebuilt by getFormatTexts and read by
     * drawVerticalText and getTextRoughSize.
     */
    private ArrayList<String> lineTexts = new ArrayList<>();
    /**
     * 每个字占的高度
     */
    private int charHeight;

    public VerticalTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Horizontal centering gravity is what getDrawPadding checks before splitting spare space
     * evenly.
     */
    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_HORIZONTAL);
        init();
    }

    private void init() {
        mLineSpacingExtra = 4;
        mCharSpacingExtra = 6;
        mTextAreaRoughBound = new int[]{0, 0};
        // Copies the inherited paint so later size, typeface and style changes stay off the
        // TextView's own paint.
        mTextPaint = new TextPaint(getPaint());
        mTextPaint.setAntiAlias(true);
    }

    /**
     * Sizes the view to the element's width and height and offsets it by the element's x and y
     * through margins, which assumes a FrameLayout parent.
     */
    public void initView() {
        if (labelElement != null) {
            LabelElementLocation location = labelElement.getLocation();
            FrameLayout.LayoutParams LayoutParams = new FrameLayout.
                    LayoutParams(location.getWidth(), location.getHeight());
            LayoutParams.setMargins(location.getX(), location.getY(), 0, 0);
            setLayoutParams(LayoutParams);
        }
    }

    /**
     * initView runs first so layout follows the new element even when its text is empty.
     */
    public void setLabelElement(LabelElement vo) {
        this.labelElement = vo;
        initView();
        if (labelElement != null) {
            LabelTextInfo textInfo = labelElement.getTextInfo();
            String text = textInfo.getText();
            // getText() is dereferenced directly, so a text info without a text value fails here.
            if (!text.isEmpty()) {
                isEmpty = false;
                mTextPaint.setTextSize(textInfo.getFontSize());
                mTextPaint.setTypeface(getTextFace(textInfo.getFontId()));
                mTextPaint.setFakeBoldText(textInfo.isBold() ? true : false);
                // Negative skew slants glyphs to fake italics; 0 turns it off when a previous
                // element was italic.
                mTextPaint.setTextSkewX(textInfo.isItalic() ? -0.5f : 0f);
                mTextPaint.setUnderlineText(textInfo.isUnderline());
                alignment = textInfo.getAligment();
                getFormatTexts(text, textInfo.getFontSize(), labelElement.getLocation().getWidth());
            } else {
                isEmpty = true;
                String hint = getContext().getString(R.string.d30_click_input_content);
                // The hint size is searched between 10 and 25 so the hint fits the element width.
                int hintTextSize = calculateHintTextSize(10, 25, labelElement.getLocation().getWidth());
                mTextPaint.setTextSize(hintTextSize);
                getFormatTexts(hint, hintTextSize, labelElement.getLocation().getWidth());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes the rough extent on every measure pass, reading lineTexts as last built by
        // setLabelElement.
        if (labelElement != null) {
            LabelTextInfo textInfo = labelElement.getTextInfo();
            if (textInfo != null) {
                //计算文字粗略的Width 和 Height 并存储
                mTextAreaRoughBound = getTextRoughSize(textInfo.getFontSize(), mLineSpacingExtra, mCharSpacingExtra
                        , labelElement.getLocation().getWidth());
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawVerticalText(canvas);
    }

    /**
     * 画中文
     *
     * @param canvas
     */
    private void drawVerticalText(Canvas canvas) {
        // With anti-aliasing switched off while the hint is shown, nothing is drawn.
        if (!mTextPaint.isAntiAlias() && isEmpty) {
            return;
        }

        if (lineTexts.size() == 0) {
            return;
        }

        float fontSize = mTextPaint.getTextSize();
        int[] drawArea = getDrawPadding();
        float offsetX;
        // The hint column is centered across the view height; real text starts one font size
        // inside the right padding from getDrawPadding, which already includes centering slack.
        if (isEmpty) {
            offsetX = (getHeight() * 1.0f - getCharHeight((int) fontSize)) / 2;
        } else {
            offsetX = getHeight() - drawArea[2] - fontSize;
        }
        // After rotate(270) and translate(-height, 0), a drawing point (x, y) lands at view (y,
        // height - x): x runs along the view's height and y along its width, which is why height
        // and width swap roles below.
        canvas.rotate(270F);
        canvas.translate(-getHeight(), 0F);
        for (int i = 0; i < lineTexts.size(); i++) {
            Log.e("line","lineSize:"+lineTexts.size()+"  index："+i);
            String content = lineTexts.get(i);
            // fontSize is added because drawText takes a baseline, so the first glyph's top sits
            // at the alignment offset.
            float offsetY = fontSize + getLineOffsetY(content, fontSize);
            // Counts code points, so a surrogate pair advances as one character.
            final int length = content.codePointCount(0, content.length());   //返回字符个数
            for (int j = 0; j < length; j++) {
                int charIndex = content.offsetByCodePoints(0, j);
                int codePoint = content.codePointAt(charIndex);
                char[] charArr = Character.toChars(codePoint);
                Log.e("char","charToStr:"+String.valueOf(charArr));
                String charToStr = String.valueOf(charArr);
                // A newline ends the current column early; the rest of that entry is not drawn.
                if (charToStr.equals("\n")) {
                    break;
                }
                // Characters matched by the pattern are centered within a font-size-wide cell
                // using their measured width; others are drawn at the column's left edge.
                if (isUnicodeSymbol(charToStr)) {
                    canvas.drawText(charToStr, offsetX + (fontSize - getCharWidth(charToStr)) / 2f,
                            offsetY, mTextPaint);
                    offsetY += mCharSpacingExtra + fontSize;
                } else if (charArr.length >= 2) {
                    //显示 无法识别的字符小一点
                    float defTextSize = mTextPaint.getTextSize();
                    // Two-char code points are drawn 6 px smaller, and the size is restored at
                    // once so later characters keep the configured size.
                    mTextPaint.setTextSize(defTextSize - 6);
                    canvas.drawText(charToStr, offsetX, offsetY, mTextPaint);
                    mTextPaint.setTextSize(defTextSize);
                    offsetY += mCharSpacingExtra + fontSize;
                } else {
                    canvas.drawText(charToStr, offsetX, offsetY, mTextPaint);
                    offsetY += mCharSpacingExtra + fontSize;
                }
            }
            // Moves to the next column by one font size plus the line gap, e.g. 20 + 4 = 24 px for
            // a 20 px font.
            offsetX = offsetX - mLineSpacingExtra - fontSize;
            Log.e("line","offsetX:"+offsetX);
            // Stops once the next column would begin past the edge, so overflowing columns are
            // dropped rather than clipped.
            if (offsetX <= -6) {
                break;
            }
        }
        // Undoes the translate and rotate in reverse order so anything drawn after this uses the
        // normal orientation.
        canvas.translate(getHeight(), 0F);
        canvas.rotate(90F);
    }

    /**
     * 每行从顶部开始的偏移
     */
    private float getLineOffsetY(String content, float fontSize) {
        // Alignment 1 starts the column at offset 0; 2 centers it; any other value pushes it to
        // the far end.
        if (alignment == 1) {
            return 0;
        }
        // The column runs along drawing y, which maps to the view's width.
        int viewHeight = getWidth();
        charHeight = getCharHeight((int) fontSize);
        int contentHeight = content.codePointCount(0, content.length()) * charHeight;
        // Example: width 200, five characters at font 20 gives char height 26, content 130, mover
        // 70, centered offset 35; a column longer than the view gives a negative mover.
        int mover = viewHeight - contentHeight;
        if (alignment == 2) {
            return mover * 1f / 2;
        }
        return mover;
    }

    /**
     * 每个字符占的高度
     */
    private int getCharHeight(int fontSize) {
        // Example: font 20 with 6 px character spacing gives 26; the result is also cached in the
        // charHeight field.
        charHeight = Math.abs(fontSize) + mCharSpacingExtra;
        return charHeight;
    }

    /**
     * 每个字符占的宽度
     */
    private float getCharWidth(String charToStr) {
        // Measured with the current paint, so it follows the size and typeface set in
        // setLabelElement.
        return mTextPaint.measureText(charToStr);
    }

    private boolean isUnicodeSymbol(String charToStr) {
        String rex = ".*[=_\"`!@#$%^&*()|{}':;,\\[\\].<>/?\uff01\uffe5\u2026\uff08\uff09\u3010\u3011\u2018\u2019\uff1b\uff1a\u201d\u201c\u3002\uff0c\u3001\uff1f\ufe35 \ufe37\ufe3f\ufe39\ufe3d\ufe41\ufe43\ufe3b\ufe36\ufe38\ufe40\ufe3a\ufe3e\u02c9\ufe42\ufe44\ufe3c[a-zA-Z][0-9]]$+.*";
        // matches() requires the whole string to fit the pattern, which is recompiled on each
        // call.
        return Pattern.compile(rex).matcher(charToStr).matches();
    }

    /**
     * 根据gravity计算四个方向的绘制边距。
     */
    private int[] getDrawPadding() {
        //领域宽高
        int regionOfWidth = mTextAreaRoughBound[0];
        // Index 0 is the column extent and index 1 the length of the longest column, both from
        // onMeasure.
        int regionOfHeight = mTextAreaRoughBound[1];

        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();

        //The gravity is leftRight
        if (regionOfWidth < this.getHeight()) {
            if ((this.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                paddingLeft = this.getPaddingLeft() + (this.getHeight() - regionOfWidth) / 2;
                paddingRight = this.getPaddingRight() + (this.getHeight() - regionOfWidth) / 2;
            } else {
                paddingLeft = this.getPaddingLeft();
                paddingRight = this.getPaddingRight();
            }
        } else {
            paddingLeft = this.getPaddingLeft();
            paddingRight = this.getPaddingRight();
        }

        // Whenever the longest column is shorter than the view width, half of the spare width is
        // added to top and bottom in either gravity case.
        if (regionOfHeight < this.getWidth()) {
            if ((this.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                paddingTop = this.getPaddingTop() + (this.getWidth() - regionOfHeight) / 2;
                paddingBottom = this.getPaddingBottom() + (this.getWidth() - regionOfHeight) / 2;
            } else {
                paddingTop = this.getPaddingTop() + (this.getWidth() - regionOfHeight) / 2;
                paddingBottom = this.getPaddingBottom() + (this.getWidth() - regionOfHeight) / 2;
            }
        } else {
            paddingTop = this.getPaddingTop();
            paddingBottom = this.getPaddingBottom();
        }
        // Order is left, top, right, bottom; drawVerticalText reads only index 2.
        return new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom};
    }

    /**
     * 通过字符串字符串长度，字号和文字间距计算字符串占的画布位置
     *
     * @return s[0]存储实际宽度，s[1]存储实际高度
     */
    private int[] getTextRoughSize(float currentTextSize, int lineSpacingExtra, int charSpacingExtra, int width) {
        String temp = "";
        float mx = 0;
        // Picks the entry with the most code points, since every character takes the same size
        // plus spacing.
        for (String content : lineTexts) {
            float cal = (currentTextSize + charSpacingExtra) * content.codePointCount(0, content.length());
            if (cal > mx) {
                mx = cal;
                temp = content;
            }
        }
        float height = this.getPaddingTop() + this.getPaddingBottom();
        for (int i = 0, length = temp.codePointCount(0, temp.length()); i < length; i++) {
            height += currentTextSize + charSpacingExtra;
        }
        // Example: three columns at font 20 with a 4 px line gap give 3*20 + 2*4 = 68 plus left
        // and right padding.
        return new int[]{(int) (this.getPaddingLeft() + this.getPaddingRight() +
                (lineTexts.size() * currentTextSize + (lineTexts.size() - 1) * lineSpacingExtra))
                , (int) height};
    }

    /**
     * 根据换行和最大宽度获取每行字符串
     */
    private void getPerLineText(String content, int currentTextSize, int maxWidth) {
        lineTexts.clear();
        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(content,
                    0, content.codePointCount(0, content.length()), mTextPaint, maxWidth);
            staticLayout = builder.setLineSpacing(0f, 1f) // 行间距
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL) // 对齐方式
                    .setIncludePad(true) //是否应为字体预留空间
                    .build();
        } else {
            staticLayout = new StaticLayout(content, mTextPaint, maxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        }
        int line = staticLayout.getLineCount();

        int charPerWidth = getCharHeight(currentTextSize);
        int maxChar = (int) Math.floor(maxWidth * 1f / charPerWidth);
        int lastCharLength = -1;
        String tail = "";
        for (int i = 0; i < line; i++) {
            lastCharLength++;
            if (!tail.contains("\n")) {
                int start = staticLayout.getLineStart(lastCharLength);
                int end = staticLayout.getLineEnd(lastCharLength);
                String temp = tail + content.subSequence(start, end).toString();
                if (temp.length() > maxChar) {  //文字超过最大Char，需要截取后面带到下面一行显示
                    String newString = temp.substring(0, maxChar);
                    tail = temp.substring(maxChar);
                    temp = newString;
                }
                lineTexts.add(temp);
            } else {      //文字中有换行符号
                lineTexts.add(tail);
                lastCharLength--;
                tail = "";
                if (lastCharLength < 0) {   //从第一行就有 ”\n“
                    lastCharLength = 0;
                }
            }
        }
        if (lastCharLength < line) {  //上边循环lastCharLength 遇到回车会减1,这里要防止重复添加
            for (int j = lastCharLength + 1; j < line; j++) {
                int end = staticLayout.getLineEnd(j);
                int start = staticLayout.getLineStart(j);
                String temp2 = tail + content.subSequence(start, end).toString();
                if (temp2.length() > maxChar) {  //文字超过最大Char，需要截取后面带到下面一行显示
                    String newString = temp2.substring(0, maxChar);
                    tail = temp2.substring(maxChar);
                    temp2 = newString;
                }
                lineTexts.add(temp2);
            }
        }
    }

    /**
     * 按最大宽度把文字分成多行
     */
    private void getFormatTexts(String content, int currentTextSize, int maxWidth) {
        // Clearing first keeps columns from a previous element out of the new result.
        lineTexts.clear();
        int letters = content.codePointCount(0, content.length());
        // This must run before the branch below, because charHeight there is the field set by this
        // call. Lines are appended to lineTexts, which is cleared first.
        int width = letters * getCharHeight(currentTextSize);
        if (width > maxWidth) {
            // Characters per column, e.g. maxWidth 100 and char height 26 give 3.
            int charPerWidth = (int) Math.floor(maxWidth * 1f / charHeight);
            int x = 0;
            // The charPerWidth > 0 test short-circuits before letters / charPerWidth, so a width
            // smaller than one character cannot divide by zero.
            for (int i = 0; charPerWidth > 0 && i < letters / charPerWidth; i++) {
                // Offsets are computed in code points, so a surrogate pair is never split across
                // two columns.
                int start = content.offsetByCodePoints(0, i * charPerWidth);
                x = i + 1;
                int end = content.offsetByCodePoints(0, x * charPerWidth);
                lineTexts.add(content.substring(start, end));
            }
            // Example: 10 characters in columns of 3 give three full columns ending at 9, and this
            // branch appends the remaining one.
            if (x * charPerWidth < letters) {
                int index = x * charPerWidth;
                String str = content.substring(content.offsetByCodePoints(0, index));
                if (str.length() > charPerWidth) {
                    int start = content.offsetByCodePoints(0, index);
                    x = x + 1;
                    int index1 = x * charPerWidth;
                    int end;
                    // If the remainder holds fewer code points than a full column,
                    // offsetByCodePoints throws and end falls back to the string length.
                    try {
                        end = content.offsetByCodePoints(0, index1);
                    } catch (IndexOutOfBoundsException e) {
                        end = content.length();
                    }
                    lineTexts.add(content.substring(start, end));
                } else {
                    int start = content.offsetByCodePoints(0, index);
                    lineTexts.add(content.substring(start));
                }
            }
        } else {
            // Only text that fits one column is split on newlines; longer text is cut by count and
            // keeps its newlines, which drawVerticalText treats as column ends.
            if (content.contains("\n")) {
                // String.split drops trailing empty strings, so a final newline adds no empty
                // column.
                String[] key = content.split("\n");
                lineTexts.addAll(Arrays.asList(key));
            } else {
                lineTexts.add(content);
            }
        }
    }

    private Typeface getTextFace(long fontId) {
        // Font id 0 and a font whose file is missing both fall back to FileManager's typeface 0.
        if (fontId == 0) {
            return FileManager.getTypeface(0);
        } else {
            if (FileManager.getTypefaceFile(fontId).exists()) {
                return TypefaceLoader.load(fontId);
            } else {
                return FileManager.getTypeface(0);
            }
        }
    }

    public LabelElement getLabelElement() {
        return labelElement;
    }

    /**
     * Binary search for the largest size in [min, max] whose (size + spacing) * hint length stays
     * under 80% of the width; if none fits, the initial min is returned.
     */
    public int calculateHintTextSize(int min, int max, int width) {
        String mText = getContext().getString(R.string.d30_click_input_content);
        // Example: width 200 gives w = 200 - 40 = 160.
        int w = width - (width / 5);
        // 二分查找能放下提示文字的最大字号
        int fitSize = min;
        while (min <= max) {
            // Rounds the midpoint up, e.g. min 10 and max 25 try 18 first.
            int textSize = (int) Math.ceil(((min * 1f + max * 1f) / 2));
            // Example with a 6-char hint and w 160: 18 fits (144), 22 fails (168), 20 fits (156),
            // 21 fails (162), so 20 is returned.
            if ((Math.abs(textSize) + mCharSpacingExtra) * mText.length() < w) {
                min = textSize + 1;
                fitSize = textSize;
                continue;
            }
            max = textSize - 1;
        }
        return fitSize;
    }

    /**
     * The new setting shows on the next draw; with it off while the hint is shown,
     * drawVerticalText returns early.
     */
    public void switchAntiAlias(boolean antiAlias) {
        if (mTextPaint != null) {
            mTextPaint.setAntiAlias(antiAlias);
        }
    }
}
