/*
 * An editable text box placed on a label canvas that rejects text which would not fit inside it.
 * setLabelElement binds a LabelElement and uses its size, position and text style for layout
 * params, hint, paints and alignment; until then most setters and onTextChanged do nothing. Two
 * paints are kept in step: the view's own paint, which draws, and mTextPaint, which
 * containTextInRect uses to lay out text at a trial size and compare its height with the box.
 * onTextChanged, the empty-box sizing, calculateTextSizeRank and updateTypeFace all rely on that
 * check. Accepted text, style, size, font and alignment are written back to the element's text
 * info.
 */
package com.project.aimotech.phomemom110.d30.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MotionEventCompat;

import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElement;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelElementLocation;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelTextInfo;
import com.project.aimotech.basiclib.loader.TypefaceLoader;
import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.d30.R;

import java.lang.reflect.Field;

public class FixEditView extends AppCompatEditText implements TextWatcher, View.OnTouchListener {

    private LabelElement element;
    private OnEditViewTouchListener listener;
    private TextPaint mTextPaint;
    /**
     * Hint size in pixels: 20 until initHint computes it from the box width, then reused by
     * showHintText.
     */
    private int hintSize = 20;
    /**
     * Set to false after an overflowing change, so the trim and toast run only once; a later
     * change that fits sets it back. This also stops the setText inside splitRectText from
     * starting another trim when it re-enters onTextChanged.
     */
    private boolean allowInput = true;

    public FixEditView(Context context) {
        this(context, null);
    }

    public FixEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //设置影响显示居中的padding
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            // Negative horizontal padding for one manufacturer's devices; on all others every
            // padding is zero, so the text centres in the whole box.
            setPadding(-5, 0, -5, 0);
        } else {
            setPadding(0, 0, 0, 0);
        }
        setIncludeFontPadding(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setGravity(Gravity.CENTER);
        init();
    }

    public void setLabelElement(LabelElement element) {
        this.element = element;
        // Order matters: initView sets layout params and hint, and initPaint sets the paints that
        // containTextInRect measures with. The fit loop below must run after both.
        initView();
        initPaint(element);
        // An empty box starts at the largest size, down to the text panel's 18, at which a line fits.
        if (element.getTextInfo().getText().isEmpty()) {
            int fontSize = element.getTextInfo().getFontSize();
            // Example: a stored size of 30 whose empty one-line layout is taller than the box
            // until size 24 ends at 24. A box too short even at 18 still gets 18.
            while (fontSize > 18 && !containTextInRect(fontSize, "")) {
                fontSize--;
            }
            setFontSize(fontSize);
        }
        // Reapplies the stored alignment, which also writes it back to the element.
        setAlignment(element.getTextInfo().getAligment());
    }

    private void initHint(Context context, int width) {
        //根据文本框宽度计算
        hintSize = calculateHintTextSize(12, 20, width);
        SpannableString hintStr = new SpannableString(getContext().getString(R.string.d30_click_input_content));
        // AbsoluteSizeSpan with dip false means hintSize is used as pixels.
        hintStr.setSpan(new AbsoluteSizeSpan(hintSize, false), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannableString(hintStr));
        setHintTextColor(ContextCompat.getColor(context, android.R.color.black));
    }

    public LabelElement getElement() {
        return element;
    }

    private void init() {
        setOnTouchListener(this);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        modifyCursorDrawable();
    }

    public void initView() {
        if (element != null) {
            LabelElementLocation location = element.getLocation();
            // The location values are used as pixel size and as left and top offsets inside a
            // FrameLayout parent; the right and bottom margins stay 0.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(location.getWidth(), location.getHeight());
            params.setMargins(location.getX(), location.getY(), 0, 0);
            setLayoutParams(params);
            this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.d30_dash_line_grey));
            // Uses the element's width because the view's measured width can still be 0 here.
            initHint(getContext(), location.getWidth());
        }
    }

    private void initPaint(LabelElement element) {
        if (element == null) return;
        LabelTextInfo textInfo = element.getTextInfo();
        if (textInfo != null) {
            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            // setTextSize takes pixels, so the stored font size is used as px on both paints.
            mTextPaint.setTextSize(textInfo.getFontSize());
            mTextPaint.setFakeBoldText(textInfo.isBold());
            mTextPaint.setAntiAlias(true);
            // A stored italic flag becomes a -0.5 skew here, while setTilt applies -0.25.
            mTextPaint.setTextSkewX(textInfo.isItalic() ? -0.5f : 0);
            mTextPaint.setUnderlineText(textInfo.isUnderline());
            mTextPaint.setTypeface(getTextFace(textInfo.getFontId()));

            // Both paints get the same typeface, so the measuring in containTextInRect matches
            // what is drawn.
            setTypeface(getTextFace(textInfo.getFontId()));
            TextPaint paint = getPaint();
            paint.setTextSize(textInfo.getFontSize());
            paint.setFakeBoldText(textInfo.isBold());
            paint.setAntiAlias(true);
            paint.setTextSkewX(textInfo.isItalic() ? -0.5f : 0f);
            paint.setUnderlineText(textInfo.isUnderline());
        }
    }

    private Typeface getTextFace(long fontId) {
        // A fontId of 0, or a font whose file does not exist, falls back to typeface 0.
        if (0 != fontId && FileManager.getTypefaceFile(fontId).exists()) {
            return FileManager.getTypeface(fontId);
        } else {
            return FileManager.getTypeface(0);
        }
    }


    /**
     * Sets TextView's private mCursorDrawableRes by reflection. If that field is missing or
     * inaccessible, API 29 and later use the public setTextCursorDrawable, and older versions keep
     * the default cursor.
     */
    private void modifyCursorDrawable() {
        int cursorSrc = R.drawable.d30_cursor_width;
        if (cursorSrc == 0) {
            return;
        }
        Field f_cursorDrawableRes;
        try {
            f_cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            f_cursorDrawableRes.setAccessible(true);
            f_cursorDrawableRes.set(this, cursorSrc);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= 29) {
                this.setTextCursorDrawable(R.drawable.d30_cursor_width);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (element == null) return;
        LabelTextInfo textInfo = element.getTextInfo();
        int fontSize = element.getTextInfo().getFontSize();
        // Measures the whole new text at the element's stored size, not at a size fitted to the
        // new text.
        if (containTextInRect(fontSize, s.toString())) {
            allowInput = true;
            // Only text that fits is saved to the element; overflowing text never reaches it from
            // here.
            textInfo.setText(s.toString());
        } else {
            if (allowInput) {
                allowInput = false;
                splitRectText(s, start, fontSize, count);
                ToastUtil.toastCenter(getContext(), R.string.d30_content_too_long);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action ignores pointer index bits, so only a real first-finger down counts.
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_DOWN) {
            if (null != listener) {
                listener.onTouchListener(this);
            }
        }
        // Returns false so the EditText still handles the touch for focus and cursor; the listener
        // only learns which box was pressed.
        return false;
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setHint("");// 有焦点，取消hint（避免在有焦点时出现hint）
        } else {
            // On losing focus the hint comes back at the size initHint computed.
            showHintText();
        }
    }

    public void showHintText() {
        SpannableString hintStr = new SpannableString(getContext().getString(R.string.d30_click_input_content));
        hintStr.setSpan(new AbsoluteSizeSpan(hintSize, false), 0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannableString(hintStr));
    }

    public void setOnEditViewTouchListener(OnEditViewTouchListener listener) {
        this.listener = listener;
    }

    public interface OnEditViewTouchListener {
        void onTouchListener(FixEditView editText);
    }

    public boolean containTextInRect(int value, String text) {
        // mTextPaint keeps this trial size after the call returns.
        mTextPaint.setTextSize(value);
        int width = getWidth();
        int height = getHeight();
        if (element != null) {
            // Before the first layout the view is 0 wide, so the element's stored width and height
            // stand in for the view's size.
            if (width == 0) {
                LabelElementLocation location = element.getLocation();
                width = location.getWidth();
                height = location.getHeight();
            }
            StaticLayout layout;
            // API 23 and later use the builder, older versions the constructor, with the same
            // settings: spacing multiplier 1, no extra spacing, font padding included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layout = StaticLayout.Builder.obtain(text, 0, text.length(),
                        mTextPaint, width)
                        .setLineSpacing(0, 1f) // 设置间距
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL) // 设置对齐模式
                        .setIncludePad(true) // 设置是否包含底部间距
                        .build();
            } else {
                layout = new StaticLayout(text, 0, text.length(),
                        mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            }
            // Text fits when the wrapped layout's total height, font padding included, is no more
            // than the box height. With no element bound the method always returns true.
            if (layout.getHeight() > height) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binary-searches the largest size in [start, end] at which the current text fits, and returns
     * end for null or empty text.
     */
    public int calculateTextSizeRank(int start, int end) {
        if (getText() == null) {
            return end;
        }
        String text = getText().toString();
        if (text.isEmpty()) {
            return end;
        }
        int min = start;
        int max = end;
        int temp, tag = min;
        // Example: start 10, end 40, text fits up to 26. Trials 25 fits (min 26), 33, 29 and 27 do
        // not (max 32, 28, 26), and the loop stops with 26 untested and tag 25.
        while (min < max) {
            temp = (int) Math.ceil((min * 1.0f + max * 1.0f) / 2);
            if (containTextInRect(temp, text)) {
                min = temp + 1;
                tag = temp;
            } else {
                max = temp - 1;
            }
        }
        if (tag > end) {
            tag = end;
        }
        // The loop can stop with min equal to max still untested, so tag + 1 is checked once more;
        // in the example 26 fits and is returned. If no trial fitted, tag is still start and start
        // is returned.
        if (containTextInRect(tag, text)) {
            if (containTextInRect(tag + 1, text)) {
                return Math.min(tag + 1, end);
            }
            return tag;
        } else {
            return tag > start ? calculateTextSizeRank(start, tag - 1) : start;
        }
    }

    /**
     * Finds the largest size in [start, end] at which the hint string is narrower than four fifths
     * of width. It uses a fresh TextPaint with the default typeface, not the element's font, and
     * returns start when even start is too wide.
     */
    public int calculateHintTextSize(int start, int end, int width) {
        String text = getContext().getString(R.string.d30_click_input_content);
        TextPaint textPaint = new TextPaint();
        int min = start;
        int max = end;
        int temp, tag = min;
        // Example: width 150 gives 150 - 150/5 = 120 px as the limit.
        int targetWidth = width - width / 5;
        // The loop runs while min <= max, so each candidate is tested, and tag ends as the largest
        // size that passed.
        while (min <= max) {
            // 二分法
            temp = (int) Math.ceil((min * 1.0f + max * 1.0f) / 2);
            textPaint.setTextSize(temp);
            float textWidth = textPaint.measureText(text);
            if (textWidth < targetWidth) {// 字体宽度可以下
                min = temp + 1;
                tag = temp;
            } else {
                max = temp - 1;
            }
        }
        return tag;
    }


    /**
     * Func: 切割文本
     */
    private void splitRectText(CharSequence s, int start, int fontSize, int count) {
        // Splits the changed text into the part before the edit, the count inserted characters and
        // the part after. It then searches for how many inserted characters can stay while the
        // whole text still fits at fontSize. start and count come from onTextChanged, so start +
        // count lies within the new text.
        String content = s.toString();
        String before = content.substring(0, start);
        String append = content.substring(start, start + count);
        String after = content.substring(start + count);
        // 二分法,计算输入文字的可拼接部分
        int min = 0, max = count - 1;
        int temp = 0;
        while (min < max) {
            temp = (int) Math.ceil((min * 1.0f + max * 1.0f) / 2);
            if (!containTextInRect(fontSize, before + append.substring(0, temp) + after)) {
                temp = temp - 1;
                max = temp;
            } else {
                min = temp + 1;
            }
        }
        StringBuilder sb = new StringBuilder();
        // When the loop ran, temp is at most count - 1, so max takes the last probed length. With
        // count 0 (a pure deletion) temp stays 0, max stays -1, and the method returns without
        // changing the text.
        if (temp < count) {
            max = temp;
        }

        if (max == -1) {
            return;
        }
        //方式1：拼接可容纳的部分
        sb.append(before);
        sb.append(append.substring(0, max));
        sb.append(after);

        // Because of the decrement on a failed trial, max may sit one below or one above the true
        // limit; the next checks try one more, or else one fewer. In the example "ABCDE" does not
        // fit, so "ABCD" is set with the cursor at 4.
        if (containTextInRect(fontSize, sb.toString())) {
            // 验证追加一点文本
            if (max + 1 < count) {
                StringBuilder tempSb = new StringBuilder();
                tempSb.append(before);
                tempSb.append(append.substring(0, max + 1));
                tempSb.append(after);
                if (containTextInRect(fontSize, tempSb.toString())) {
                    setText(tempSb.toString());
                    // The cursor goes right after the last inserted character kept.
                    setSelection(before.length() + max + 1);
                    return;
                }
            }
        } else {
            //方式2: 添加比方式1的文本少一个字符的文本
            StringBuilder tempSb = new StringBuilder();
            if (max > 1) {
                tempSb.append(before);
                tempSb.append(append.substring(0, max - 1));
                tempSb.append(after);

            }
            if (containTextInRect(fontSize, tempSb.toString())) {
                setText(tempSb.toString());
                setSelection(before.length() + max - 1);
                return;
            }
        }
        setText(sb.toString());
        setSelection(before.length() + max);// 设置光标
    }

    public void updateTypeFace(long fontId) {
        if (element == null) return;
        LabelTextInfo textInfo = element.getTextInfo();
        int fontSize = element.getTextInfo().getFontSize();
        // Loads the font through TypefaceLoader, not getTextFace; a null result leaves everything
        // unchanged.
        Typeface typeface = TypefaceLoader.load(fontId);
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
            // The stored text is tried at the stored size with the new font on mTextPaint first.
            // Only if it fits do the view and the element's fontId change.
            if (containTextInRect(fontSize, textInfo.getText())) {
                setTypeface(typeface);
                textInfo.setFontId(fontId);
            } else {
                // On overflow mTextPaint goes back to the view's current typeface, so later fit
                // checks measure the font actually drawn.
                mTextPaint.setTypeface(getTypeface());
                ToastUtil.toastCenter(getContext(), R.string.d30_content_too_long);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!getPaint().isAntiAlias()) {
            Log.e("antiAlias", "关闭抗draw");
        }
    }

    /**
     * Func: 设置对齐方式：1 居左，2 居中，3 居右
     */
    public void setAlignment(int alignment) {
        if (element != null) {
            element.getTextInfo().setAligment(alignment);
            // Values other than 1, 2 or 3 are still stored in the element, but the gravity stays
            // as it was.
            switch (alignment) {
                case 1:
                    setGravity(GravityCompat.START | Gravity.CENTER_VERTICAL);
                    break;
                case 2:
                    setGravity(Gravity.CENTER);
                    break;
                case 3:
                    setGravity(GravityCompat.END | Gravity.CENTER_VERTICAL);
                    break;
            }
        }
    }

    public void setUnderLine(boolean isUnderline) {
        if (element != null) {
            LabelTextInfo textInfo = element.getTextInfo();
            textInfo.setUnderline(isUnderline);
            mTextPaint.setUnderlineText(isUnderline);
            TextPaint paint = getPaint();
            paint.setUnderlineText(isUnderline);
            // Spans are rebuilt from all three stored flags, so changing one style keeps the other
            // two.
            updateStringSpan(textInfo.isBold(), textInfo.isItalic(), textInfo.isUnderline());
        }
    }

    public void setBold(boolean isBold) {
        if (element != null) {
            LabelTextInfo textInfo = element.getTextInfo();
            textInfo.setBold(isBold);
            mTextPaint.setFakeBoldText(isBold);
            TextPaint paint = getPaint();
            paint.setFakeBoldText(isBold);
            updateStringSpan(textInfo.isBold(), textInfo.isItalic(), textInfo.isUnderline());
        }
    }

    public void setTilt(boolean isTilt) {
        if (element != null) {
            LabelTextInfo textInfo = element.getTextInfo();
            textInfo.setItalic(isTilt);
            // Note the -0.25 skew here, not initPaint's -0.5.
            mTextPaint.setTextSkewX(isTilt ? -0.25f : 0f);
            TextPaint paint = getPaint();
            paint.setTextSkewX(isTilt ? -0.25f : 0f);
            updateStringSpan(textInfo.isBold(), textInfo.isItalic(), textInfo.isUnderline());
        }
    }

    public void setFontSize(int fontSizeSP) {
        if (element != null) {
            // The element is updated before setText, so the change that setText triggers is
            // checked at the new size.
            element.getTextInfo().setFontSize(fontSizeSP);
            mTextPaint.setTextSize(fontSizeSP);
            TextPaint paint = getPaint();
            paint.setTextSize(fontSizeSP);
            Editable editor = getText();
            if (editor != null) {
                // Setting the same string again lays the text out with the new paint size.
                setText(editor.toString());
            }
        }
    }

    public void clearTextContent() {
        if (element != null) {
            // The element is cleared first, so the empty text that setText triggers leaves both in
            // agreement.
            element.getTextInfo().setText("");
            setText("");
        }
    }

    private void updateStringSpan(boolean isBold, boolean isTilt, boolean isUnderline) {
        Editable text = getText();
        if (null != text) {
            String textContent = text.toString();
            SpannableString ss = new SpannableString(textContent);
            if (isBold) {
                // EXCLUSIVE_INCLUSIVE spans widen over characters typed at their end, so new text
                // at the end takes the style.
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, textContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (isTilt) {
                ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, textContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (isUnderline) {
                ss.setSpan(new UnderlineSpan(), 0, textContent.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // Posted, so the styled copy built from the text as it is now replaces the text after
            // the current call returns.
            post(() -> setText(ss));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnTouchListener(null);
        element = null;
        // Both are dropped on detach; setLabelElement builds them again through initPaint when the
        // element has text info.
        mTextPaint = null;
    }

    /**
     * Func: 是否开启抗锯齿
     * 默认是抗锯齿
     */
    public void switchAntiAlias(boolean switchTo) {
        TextPaint paint = getPaint();
        if (paint != null) {
            // Both paints switch together, so measuring and drawing use the same anti-aliasing.
            mTextPaint.setAntiAlias(switchTo);
            paint.setAntiAlias(switchTo);
        }
    }

}
