/*
 * A horizontal minus, text field and plus control for whole numbers, inflated from a shared layout
 * and styled from the `NumberAdjuster` attributes. `mValue` holds the accepted number. The buttons
 * step it by `mProgress` and refuse any step that leaves `[mMinValue, mMaxValue]`, while the
 * keyboard Done action parses the typed text and clamps it into range. Each accepted change is
 * written back to the field and reported to the change listener. `setValue` bypasses both the
 * bounds and the listener. A touch listener reports presses on the field without consuming them.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.MotionEventCompat;

import com.project.aimotech.basicres.R;

/**
 * 加减输入框
 */
public class LongAdjuster extends LinearLayout {
    /**
     * 输入框
     */
    private EditText mEtValue;
    /**
     * 减少按钮
     */
    private ImageView mIvSubstract;
    /**
     * 增加按钮
     */
    private ImageView mIvAdd;
    /**
     * 当前框中的数值
     */
    private long mValue = 1;
    /**
     * 最小值
     */
    private long mMinValue = 1;
    /**
     * 最大值
     */
    private long mMaxValue = 9999999999L;
    /**
     * 变化量
     */
    private long mProgress = 1;
    /**
     * 变化量监听
     */
    private ValueChangeListener mValueChangeListener;

    /**
     * 按下的监听
     */
    private ValueTouchListener mValueTouchListener;
    /**
     * 是否允许输入
     */
    private boolean enableInput = true;
    /**
     * 增加按钮图标
     */
    private Drawable mAddIconDrawable;
    /**
     * 减少按钮图标
     */
    private Drawable mSubIconDrawable;
    /**
     * 输入框字体大小
     */
    private int mInputTextSize;
    /**
     * 输入框字体颜色
     */
    private int mInputTextColor;

    public LongAdjuster(Context context) {
        this(context, null);
    }

    public LongAdjuster(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongAdjuster(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read inside try/finally so the `TypedArray` is recycled even if a
        // lookup throws. They must be read before `init`, which applies the icons and text
        // settings to the inflated children.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberAdjuster, defStyleAttr, 0);
        try {
            mAddIconDrawable = ta.getDrawable(R.styleable.NumberAdjuster_increase_icon_ref);
            mSubIconDrawable = ta.getDrawable(R.styleable.NumberAdjuster_decrease_icon_ref);
            // The text size is read as a plain integer (default 12) and later passed to
            // `setTextSize`, which treats it as sp.
            mInputTextSize = ta.getInteger(R.styleable.NumberAdjuster_num_text_size, 12);
            mInputTextColor = ta.getColor(R.styleable.NumberAdjuster_num_text_color, Color.parseColor("#999999"));
            enableInput = ta.getBoolean(R.styleable.NumberAdjuster_enable_input, true);
        } finally {
            ta.recycle();
        }
        // Inflating with this view as root makes the layout's children direct children here, so
        // `findViewById` in `init` can find them.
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
        mIvSubstract.setOnClickListener(v -> {
            // The step is computed first and rejected whole when it falls below the minimum,
            // rather than clamped. For example, value 3, step 5 and minimum 1 give -2, so nothing
            // changes.
            long valueTemp = mValue - mProgress;
            if (valueTemp < mMinValue) {
                return;
            }
            mValue = valueTemp;
            mEtValue.setText(String.valueOf(valueTemp));
            if (mValueChangeListener != null) {
                mValueChangeListener.onValueChange(mValue);
            }
        });
        // The subtract listener above uses `mEtValue` only when clicked, by which time this
        // assignment has run.
        mEtValue = findViewById(R.id.et_value);
        if (!enableInput) {
            mEtValue.setFocusable(enableInput);
            mEtValue.setFocusableInTouchMode(enableInput);
        }
        mEtValue.setEnabled(enableInput);
        mEtValue.setTextSize(mInputTextSize);
        mEtValue.setTextColor(mInputTextColor);
        mEtValue.setMaxEms(10);
        mEtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtValue.setEnabled(true);
        mEtValue.setText(String.valueOf(mValue));
        mEtValue.setOnEditorActionListener((v, actionId, event) -> {
            //点击键盘完成键时将输入限制在最小值与最大值之间
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                long valueTemp;
                try {
                    // Empty text or a number beyond long range throws here. The field is then
                    // reset to the last accepted value, and the listener is not called.
                    valueTemp = Long.parseLong(mEtValue.getText().toString());
                } catch (NumberFormatException e) {
                    mEtValue.setText(String.valueOf(mValue));
                    return false;
                }
                // Typed values are clamped rather than rejected; typing 0 with minimum 1 stores
                // and shows 1.
                if (valueTemp > mMaxValue) {
                    valueTemp = mMaxValue;
                    mEtValue.setText(String.valueOf(valueTemp));
                } else if (valueTemp < mMinValue) {
                    valueTemp = mMinValue;
                    mEtValue.setText(String.valueOf(valueTemp));
                }
                mValue = valueTemp;
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChange(valueTemp);
                }
            }
            // Returning false leaves the editor action unconsumed, so the field's default Done
            // handling still runs.
            return false;
        });

        // Only `ACTION_DOWN` notifies the touch listener. Returning false lets the `EditText`
        // still receive the touch for focus and cursor placement.
        mEtValue.setOnTouchListener((v, event) -> {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (mValueTouchListener != null) {
                        mValueTouchListener.onValueTouch();
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
        mIvAdd = findViewById(R.id.iv_add);
        if (mAddIconDrawable != null) {
            mIvAdd.setImageDrawable(mAddIconDrawable);
        }
        mIvAdd.setOnClickListener(v -> {
            // The plus button follows the same reject-not-clamp rule: value 9999999999 plus 1
            // exceeds the default maximum, so nothing changes.
            long valueTemp = mValue + mProgress;
            //这里好像没有精度问题
            if (valueTemp > mMaxValue) {
                return;
            }
            mValue = valueTemp;
            mEtValue.setText(String.valueOf(valueTemp));
            if (mValueChangeListener != null) {
                mValueChangeListener.onValueChange(mValue);
            }
        });
    }

    /**
     * The long is widened to float, so large values such as the default maximum 9999999999 come
     * back rounded to the nearest float.
     */
    public float getValue() {
        return mValue;
    }

    /**
     * 暴露出来
     *
     * @return
     */
    public EditText getEdit() {
        return mEtValue;
    }

    /**
     * 设置初始值
     *
     * @param value
     */
    public void setValue(long value) {
        // The value is stored and shown as given, with no bounds check and no listener call.
        this.mValue = value;
        mEtValue.setText(String.valueOf(value));
    }

    /**
     * 设置值监听
     *
     * @param valueChangeListener
     */
    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.mValueChangeListener = valueChangeListener;
    }

    /**
     * 设置触摸监听
     *
     * @param valueTouchListener
     */
    public void setValueTouchListener(ValueTouchListener valueTouchListener) {
        this.mValueTouchListener = valueTouchListener;
    }

    /**
     * 值变化的监听
     */
    public interface ValueChangeListener {

        void onValueChange(float value);
    }

    /**
     * 值按下的监听
     */
    public interface ValueTouchListener {
        void onValueTouch();
    }

}
