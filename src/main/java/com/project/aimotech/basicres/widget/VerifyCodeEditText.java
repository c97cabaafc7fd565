/*
 * Keeps a numeric code of codeLength digits (6 unless the attribute sets it) as ordinary EditText
 * text, hidden by a transparent text colour, and paints the digits itself in a row of boxes. A
 * TextWatcher compares the length before and after each edit, to tell the listener when the code
 * becomes full or stops being full. While the view is focused, the box after the last digit is
 * highlighted.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.project.aimotech.basicres.R;

/**
 * Input of a fixed-length numeric verification code, drawn as one box per digit. The listener
 * hears when the last digit is typed and when a full code loses a digit.
 */
public class VerifyCodeEditText extends AppCompatEditText {

    private final int mCodeLength;
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVerifyInputCompleteListener mListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeEditText);
        mCodeLength = a.getInt(R.styleable.VerifyCodeEditText_codeLength, 6);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps typed and pasted input at mCodeLength characters, so the full
        // state means exactly that length.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCodeLength)});
        setCursorVisible(false);
        setBackground(null);
        // The digits are drawn in the boxes, not as the edit text's own text.
        setTextColor(Color.TRANSPARENT);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is copied once, here, so a later setTextSize call doesn't change the drawn
        // digits.
        mTextPaint.setTextSize(getTextSize());
        mTextPaint.setColor(0xFF222222);
        addTextChangedListener(new TextWatcher() {
            private boolean mWasComplete;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records whether the code was full before this edit, so that afterTextChanged can
                // tell a full code losing a digit from edits to a code that was already short.
                mWasComplete = s.length() == mCodeLength;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                // Every edit that ends at full length reports the code, even one that replaces a
                // digit of a code that was already full. onNotComplete comes only when a full code
                // shrinks, as from 6 digits to 5, not from 5 to 4.
                if (s.length() == mCodeLength) {
                    mListener.onCompleteInput(s.toString());
                } else if (mWasComplete) {
                    mListener.onNotComplete();
                }
            }
        });
    }

    public void setOnVerifyInputCompleteListener(OnVerifyInputCompleteListener listener) {
        mListener = listener;
    }

    public String getVerifyCode() {
        return getText() == null ? "" : getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        // The box side is each box's share of the width left after the gaps, capped at the height
        // minus 2 dp so the stroke fits. Width 300 px at density 2 with 6 boxes gives (300 - 80) /
        // 6, about 36.7 px.
        float box = Math.min((getWidth() - gap * (mCodeLength - 1)) / mCodeLength, getHeight() - 2 * density);
        // Centres the row of boxes horizontally, and the next line centres the boxes vertically.
        float left = (getWidth() - box * mCodeLength - gap * (mCodeLength - 1)) / 2;
        float top = (getHeight() - box) / 2;
        String code = getVerifyCode();
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        for (int i = 0; i < mCodeLength; i++) {
            float x = left + i * (box + gap);
            // The box at index code.length() is where the next digit goes. When the code is full
            // no box has that index, so none is highlighted.
            mBoxPaint.setColor(i == code.length() && isFocused() ? 0xFF2F7DE1 : 0xFFC9D1DC);
            canvas.drawRect(x, top, x + box, top + box, mBoxPaint);
            if (i < code.length()) {
                // Subtracting half of ascent plus descent puts the glyph's vertical middle on the
                // box's middle.
                canvas.drawText(code.substring(i, i + 1), x + box / 2,
                        top + box / 2 - (metrics.ascent + metrics.descent) / 2, mTextPaint);
            }
        }
    }

    public interface OnVerifyInputCompleteListener {
        void onCompleteInput(String code);

        void onNotComplete();
    }
}
