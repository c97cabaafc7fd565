/*
 * A minus, text field and plus control for decimal values, or, when an array resource is given,
 * for stepping through a list of labels by index. In numeric mode, the buttons move `mValue` by
 * `mProgress` rounded to two decimals and refuse steps past the bounds. Done and `getValue` parse
 * and clamp the field text, and `mFormat` renders the value, with `mMinText` shown instead at the
 * minimum. In array mode, `mValue` is the label index and the bounds become 0 and the last index.
 * Button and Done changes reach the change listener; `setValue` and `getValue` do not call it.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.project.aimotech.basicres.R;

/**
 * 加减输入框
 */
public class NumberAdjuster extends LinearLayout {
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
    private float mValue = 1;
    /**
     * 最小值
     */
    private float mMinValue = 0;
    /**
     * 最大值
     */
    private float mMaxValue = Integer.MAX_VALUE;
    /**
     * 变化量
     */
    private float mProgress = 1;
    /**
     * 变化量监听
     */
    private ValueChangeListener mValueChangeListener;
    /**
     * 值为最小值情况下显示的文字
     */
    private String mMinText;
    /**
     * 数字格式
     */
    private String mFormat;
    /**
     * 字符数组，支持根据字符数组来显示
     */
    private String[] mStrs;

    public NumberAdjuster(Context context) {
        this(context, null);
    }

    public NumberAdjuster(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAdjuster(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberAdjuster);
        mValue = a.getFloat(R.styleable.NumberAdjuster_value, mValue);
        mMinValue = a.getFloat(R.styleable.NumberAdjuster_minValue, mMinValue);
        mMaxValue = a.getFloat(R.styleable.NumberAdjuster_maxValue, mMaxValue);
        mProgress = a.getFloat(R.styleable.NumberAdjuster_progress, mProgress);
        mMinText = a.getString(R.styleable.NumberAdjuster_minText);
        boolean editable = a.getBoolean(R.styleable.NumberAdjuster_editable, false);
        mFormat = a.getString(R.styleable.NumberAdjuster_format);
        // Without a format attribute, values render with no decimals.
        if (mFormat == null) {
            mFormat = "%.0f";
        }
        // `getResourceId` returns -1 when the attribute is absent, and only a positive id switches
        // the control into array mode.
        int strArray = a.getResourceId(R.styleable.NumberAdjuster_array, -1);
        if (strArray > 0) {
            mStrs = getContext().getResources().getStringArray(strArray);
        }
        a.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_number_adjust, this);
        init(editable);
    }

    /**
     * 初始化
     *
     * @param editable
     */
    private void init(boolean editable) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusableInTouchMode(true);
        mIvSubstract = findViewById(R.id.iv_substract);
        mIvSubstract.setOnClickListener(view -> {
            if (mStrs == null) {
                // Subtraction is rounded to two decimals; for example, 1.0 - 0.3 gives 70 / 100 =
                // 0.7, which removes float drift. Steps finer than 0.01 get rounded away.
                float temp = Math.round((mValue - mProgress) * 100);
                float valueTemp = temp / 100f;
                if (valueTemp < mMinValue) {
                    return;
                }
                mValue = valueTemp;
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChange(valueTemp);
                }
                // The listener has already been told the new value before the field text changes.
                // At exactly the minimum, `mMinText` replaces the formatted number.
                if (valueTemp == mMinValue && mMinText != null) {
                    mEtValue.setText(mMinText);
                    return;
                }
                mEtValue.setText(String.format(mFormat, mValue));
            } else {
                // In array mode, the step is always one index, whatever `mProgress` is, and it
                // stops at index 0.
                if (mValue > 0) {
                    mValue--;
                    mEtValue.setText(mStrs[(int) mValue]);
                    if (mValueChangeListener != null) {
                        mValueChangeListener.onValueChange(mValue);
                    }
                }
            }
        });
        mEtValue = findViewById(R.id.et_value);
        mEtValue.setEnabled(editable);
        if (mStrs == null) {
            // The initial text follows the same rule as the minus button: `mMinText` at the
            // minimum, otherwise the formatted value.
            if (mValue == mMinValue && mMinText != null) {
                mEtValue.setText(mMinText);
            } else {
                mEtValue.setText(String.format(mFormat, mValue));
            }
            mEtValue.setOnEditorActionListener((v, actionId, event) -> {
                //点击键盘完成键时将输入限制在最小值与最大值之间
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // `parseValue` falls back to the current `mValue` on unparsable text, so
                    // pressing Done on an empty field restores the previous value, which is then
                    // clamped and reformatted.
                    float value = parseValue(mEtValue.getText().toString());
                    if (value > mMaxValue) {
                        value = mMaxValue;
                    } else if (value < mMinValue) {
                        value = mMinValue;
                    }
                    mValue = value;
                    mEtValue.setText(String.format(mFormat, value));
                    if (mValueChangeListener != null) {
                        mValueChangeListener.onValueChange(value);
                    }
                }
                return false;
            });
        } else {
            // The value attribute is cast to an index, so 2.0 shows the third label. The bounds
            // are overwritten afterwards, so min and max attributes have no effect in array mode.
            mEtValue.setText(mStrs[(int) mValue]);
            mMinValue = 0;
            mMaxValue = mStrs.length - 1;
        }
        mIvAdd = findViewById(R.id.iv_add);
        mIvAdd.setOnClickListener(view -> {
            if (mStrs == null) {
                // This uses the same two-decimal rounding as minus: 0.1 + 0.2 becomes
                // round(30.000002) = 30, which gives 0.3.
                float temp = Math.round((mValue + mProgress) * 100);
                float valueTemp = temp / 100f;
                if (valueTemp > mMaxValue) {
                    return;
                }
                mValue = valueTemp;
                mEtValue.setText(String.format(mFormat, valueTemp));
                if (mValueChangeListener != null) {
                    mValueChangeListener.onValueChange(mValue);
                }
            } else {
                if (mValue < mStrs.length - 1) {
                    mValue++;
                    mEtValue.setText(mStrs[(int) mValue]);
                    if (mValueChangeListener != null) {
                        mValueChangeListener.onValueChange(mValue);
                    }
                }
            }

        });
    }

    public void setMinText(String minText) {
        this.mMinText = minText;
    }

    public float getValue() {
        // A disabled field returns the stored value without re-parsing its text.
        if (!mEtValue.isEnabled()) {
            return mValue;
        }
        String text = mEtValue.getText().toString();
        if (!TextUtils.isEmpty(text) && text.contains(",")) {
            // 小数点为逗号时替换成点
            text = text.replace(",", ".");
        }
        float value = parseValue(text);
        if (value > mMaxValue) {
            value = mMaxValue;
        } else if (value < mMinValue) {
            value = mMinValue;
        }
        mValue = value;
        // Reading the value has a side effect. The field is rewritten with the clamped, formatted
        // number, replacing any `mMinText` or label text.
        mEtValue.setText(String.format(mFormat, value));

        return mValue;
    }

    private float parseValue(String text) {
        try {
            // Commas become dots, so "1,5" parses as 1.5. Any parse failure returns the current
            // `mValue` instead of throwing.
            return Float.parseFloat(text.replace(",", "."));
        } catch (NumberFormatException e) {
            return mValue;
        }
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
    public void setValue(float value) {
        this.mValue = value;
        if (mStrs == null) {
            if (value == mMinValue && mMinText != null) {
                mEtValue.setText(mMinText);
                return;
            }
            // `String.format` uses the default locale, so the decimal separator may come out as a
            // comma; rewriting it keeps the field readable by `parseValue`.
            String destination = String.format(mFormat, mValue);
            if (!TextUtils.isEmpty(destination) && destination.contains(",")) {
                // 小数点为逗号时替换成点
                destination = destination.replace(",", ".");
            }
            mEtValue.setText(destination);
        } else {
            mEtValue.setText(mStrs[(int) value]);
        }

    }

    /**
     * 设置最大值
     *
     * @param max
     */
    public void setMax(float max) {
        // Only the bound changes. The current value is not re-clamped until the next step, Done or
        // `getValue`.
        this.mMaxValue = max;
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
     * 设置输入框是否可编辑
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        // This toggles only the text field; `setEnabled` below toggles the two buttons and this
        // view, not the field.
        mEtValue.setEnabled(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mIvAdd.setEnabled(enabled);
        mIvSubstract.setEnabled(enabled);
    }

    /**
     * 值变化的监听
     */
    public interface ValueChangeListener {

        void onValueChange(float value);
    }

}
