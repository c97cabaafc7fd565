/*
 * A horizontal stepper inflated from a layout, with a minus image, a number field and a plus
 * image. The buttons move mValue by mProgress inside [mMinValue, mMaxValue], write it to the field
 * and notify the ValueChangeListener. The keyboard's done action parses the typed text, clamps it
 * to the same range, stores it and notifies. A TextWatcher swaps both button icons on every text
 * change. A touch-down on the field calls the ValueTouchListener. mValue is shared by the clicks,
 * the done action and setValue, and the field shows it as text.
 */
package com.project.aimotech.phomemom110.d30.widget.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import com.project.aimotech.phomemom110.d30.R;

/**
 * 数字调节器View
 */
public class NumberAdjusterView extends LinearLayout {

    /**
     * Current value, starting at 1; each path that changes it also sets the field's text, except a
     * done action that is within range.
     */
    private long mValue = 1L;

    private long mMinValue = 1L;

    private long mMaxValue = 99L;

    /**
     * Step added or subtracted per button click.
     */
    private long mProgress = 1L;

    private EditText mEtValue;
    private ImageView mIvAdd, mIvSubstract;
    private Drawable mAddIconDrawable, mSubIconDrawable;

    private int mInputTextSize;
    private int mInputTextColor;

    /**
     * Read from the d30_enable_input attribute, false when it is absent.
     */
    private boolean enableInput;

    private NumberAdjusterView.ValueChangeListener mValueChangeListener;
    private NumberAdjusterView.ValueTouchListener mValueTouchListener;

    public NumberAdjusterView(Context context) {
        this(context, null);
    }

    public NumberAdjusterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAdjusterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The typed array is recycled in the finally block, even if reading an attribute throws.
        final TypedArray styleAttr = context.obtainStyledAttributes(attrs, R.styleable.d30_NumberAdjusterView, defStyleAttr, 0);

        try {
            mAddIconDrawable = styleAttr.getDrawable(R.styleable.d30_NumberAdjusterView_d30_increase_icon);
            mInputTextSize = styleAttr.getInteger(R.styleable.d30_NumberAdjusterView_d30_text_size, 12);
            mInputTextColor = styleAttr.getColor(R.styleable.d30_NumberAdjusterView_d30_text_color, Color.parseColor("#999999"));
            enableInput = styleAttr.getBoolean(R.styleable.d30_NumberAdjusterView_d30_enable_input,false);
        } finally {
            styleAttr.recycle();
        }

        // Inflation must come before init(), because init() looks up the minus, field and plus
        // children by id.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_number_adjust, this);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusableInTouchMode(true);
        mIvSubstract = findViewById(R.id.iv_substract);
        if (mSubIconDrawable != null) {
            mIvSubstract.setImageDrawable(mSubIconDrawable);
        }
        mIvSubstract.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.d30_icon_decrease_round));
        mIvSubstract.setOnClickListener(v -> {
            // Example: mValue 1, mProgress 1, mMinValue 1 gives newValue 0, which is below the
            // minimum, so the click does nothing: no text change and no callback.
            long newValue = mValue - mProgress;
            if (newValue >= mMinValue) {
                mValue = newValue;
                mEtValue.setText(String.valueOf(newValue));
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChange(mValue);
                }
            }
        });

        mEtValue = findViewById(R.id.et_value);
        // With input off, the field cannot take focus, even in touch mode.
        if (!enableInput) {
            mEtValue.setFocusable(enableInput);
            mEtValue.setFocusableInTouchMode(enableInput);
        }
        mEtValue.setEnabled(enableInput);
        mEtValue.setTextSize(mInputTextSize);
        mEtValue.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mEtValue.setMaxEms(10);
        mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtValue.setEnabled(true);
        mEtValue.setText(String.valueOf(mValue));
        // Example: with mMaxValue 99, typing 150 and pressing done resets the text to "99", stores
        // 99 and reports 99. Empty or unparseable text leaves mValue unchanged. Returning false
        // leaves the event to the field's default handling.
        mEtValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                long et_value;
                try {
                    et_value = Long.parseLong(mEtValue.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or out-of-range input
                    return false;
                }
                if (et_value > mMaxValue) {
                    et_value = mMaxValue;
                    mEtValue.setText(String.valueOf(et_value));
                } else if (et_value < mMinValue) {
                    et_value = mMinValue;
                    mEtValue.setText(String.valueOf(et_value));
                }
                mValue = et_value;
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChange(et_value);
                }
            }
            return false;
        });

        // Returning false lets the field still handle the touch itself; the listener is only told
        // of the initial press.
        mEtValue.setOnTouchListener((view, motionEvent) -> {
            if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                if (mValueTouchListener != null) {
                    mValueTouchListener.onValueTouch();
                }
            }
            return false;
        });
        addTextChangeListener();

        mIvAdd = findViewById(R.id.iv_add);
        if (mAddIconDrawable != null) {
            mIvAdd.setImageDrawable(mAddIconDrawable);
        } else {
            mIvAdd.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.d30_icon_increase_round_black));
        }

        mIvAdd.setOnClickListener(v -> {
            // Example: mValue 98 with step 1 becomes 99; a further click gives 100, which exceeds
            // 99, so it is ignored.
            long newValue = mValue + mProgress;
            if (newValue <= mMaxValue) {
                mValue = newValue;
                mEtValue.setText(String.valueOf(newValue));
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChange(mValue);
                }
            }
        });
    }

    /**
     * The long value is widened to float.
     */
    public float getValue() {
        return mValue;
    }

    public EditText getEdit() {
        return mEtValue;
    }

    /**
     * The value is neither clamped nor reported to the listener; the text change still runs the
     * TextWatcher icon update.
     */
    public void setValue(long value) {
        this.mValue = value;
        mEtValue.setText(String.valueOf(value));
    }

    /**
     * 输入框文字改变过滤
     */
    private void addTextChangeListener() {
        mEtValue.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Icons are chosen against fixed bounds 1 and 99. For example, "1" shows the plain
            // minus and the black plus, and "99" shows the black minus and the gray plus. Text
            // that is not an integer, such as an empty field, leaves both icons as they were.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    int value = Integer.parseInt(s.toString());
                    setDecreaseState(value > 1);
                    setIncreaseState(value < 99);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置减圆点的状态
     */
    private void setDecreaseState(boolean isRed) {
        // true selects the black decrease icon, false the plain one.
        mIvSubstract.setImageDrawable(ContextCompat.getDrawable(getContext(), isRed ? R.mipmap.d30_icon_decrease_round_black : R.mipmap.d30_icon_decrease_round));
    }

    /**
     * 设置加圆点的状态
     */
    private void setIncreaseState(boolean isRed) {
        // true selects the black increase icon, false the gray one.
        mIvAdd.setImageDrawable(ContextCompat.getDrawable(getContext(), isRed ? R.mipmap.d30_icon_increase_round_black : R.mipmap.d30_icon_increase_round_gray));
    }

    public void setValueChangeListener(NumberAdjusterView.ValueChangeListener listener) {
        this.mValueChangeListener = listener;
    }

    public void setValueTouchListener(NumberAdjusterView.ValueTouchListener listener) {
        this.mValueTouchListener = listener;
    }


    /**
     * The value is passed as float, although the stored value is a long.
     */
    public interface ValueChangeListener {
        /**
         * 值改变
         */
        void onValueChange(float value);
    }

    public interface ValueTouchListener {
        /**
         * 值被点击
         */
        void onValueTouch();
    }
}
