/*
 * A two-column wheel for picking a number from 0 to 99, with a tens PickerView and a units
 * PickerView, each listing the digits 0 to 9. selectedTens and selectedUnits hold the chosen
 * digits. The setters store them and push them to the wheels, and scrolling a wheel writes its
 * position back. The constructor reads the gradient flag, then builds both wheels, sets their
 * adapters, and finally applies the selection and attaches the change handlers. Each change posts
 * a delayed callback carrying the combined number as text.
 */
package com.project.aimotech.phomemom110.d30.widget.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.project.aimotech.phomemom110.d30.R;

import java.util.Locale;

/**
 * 数字选择器
 * <p>
 * <ul>
 * <li> 十位</li>
 * <li> 个位</li>
 * </ul>
 */
public class NumberPickerView extends PickerViewGroup {
    private static final int FIELD_HUNDREDS = 1;
    private static final int FIELD_TENS = 2;
    private static final int FIELD_UNITS = 3;

    private int selectedTens = 0;
    private int selectedUnits = 0;

    private OnSelectedDateChangedListener onSelectedDateChangedListener;
    /**
     * Must be read before buildView(), since it is passed to each PickerView constructor.
     */
    private boolean isOpenGradient = true;

    private PickerView tensPickerView;
    private PickerView unitsPickerView;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without a context, no attributes are read and the gradient flag stays true.
        if (context != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.d30_NumberPickerView, defStyle, 0);
                isOpenGradient = typedArray.getBoolean(R.styleable.d30_NumberPickerView_d30_dash_line_open_gradient, true);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        buildView(context);
    }

    private void buildView(Context context) {
        // Clears any existing children before the two wheels are created.
        removeAllViews();
        tensPickerView = new PickerView(context, isOpenGradient);
        tensPickerView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        unitsPickerView = new PickerView(context, isOpenGradient);
        unitsPickerView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        configurePickerViews();
    }

    private void configurePickerViews() {
        settlePickerView(tensPickerView);
        settlePickerView(unitsPickerView);

        runIfNotNull(() -> {
            tensPickerView.setAdapter(new PickerView.Adapter<PickerView.PickerItem>() {
                @Override
                public int getItemCount() {
                    // Ten items, and the item index is the digit itself.
                    return 10;
                }

                @Override
                public PickerView.PickerItem getItem(int index) {
                    return new NumberField(FIELD_TENS, index);
                }
            });

            unitsPickerView.setAdapter(new PickerView.Adapter<PickerView.PickerItem>() {
                @Override
                public int getItemCount() {
                    return 10;
                }

                @Override
                public PickerView.PickerItem getItem(int index) {
                    return new NumberField(FIELD_UNITS, index);
                }
            });
        }, tensPickerView, unitsPickerView);

        reloadData();
    }


    private void runIfNotNull(Runnable action, Object... items) {
        // With a null alternative, nothing runs when any item is null.
        runIfNotNull(action, null, items);
    }

    /**
     * Runs action only when every item is non-null, and runs alternative otherwise. A null action
     * or alternative is simply skipped, and an empty items array counts as all non-null.
     */
    private void runIfNotNull(Runnable action, Runnable alternative, Object... items) {
        boolean hasNullItem = false;
        for (Object item : items) {
            if (item == null) {
                hasNullItem = true;
                break;
            }
        }

        if (hasNullItem) {
            if (alternative != null) {
                alternative.run();
            }
        } else {
            if (action != null) {
                action.run();
            }
        }
    }

    private void reloadData() {
        updateSelection();
    }

    private void updateSelection() {
        runIfNotNull(() -> {
            // Handlers are detached first, so none is attached while the positions below are
            // applied.
            tensPickerView.setOnSelectedItemChangedListener(null);
            unitsPickerView.setOnSelectedItemChangedListener(null);

            int selectedTens = NumberPickerView.this.selectedTens;
            int selectedUnit = NumberPickerView.this.selectedUnits;

            tensPickerView.setSelectedItemPosition(selectedTens);
            unitsPickerView.setSelectedItemPosition(selectedUnit);

            // The new position j becomes the tens digit. The callback fires only once the tens
            // wheel has stopped scrolling, 1000 ms later, and reads getSelectedData() at that
            // moment, so it sees the digits as they are then.
            tensPickerView.setOnSelectedItemChangedListener((pickerView, i, j) -> {
                NumberPickerView.this.selectedTens = j;
                unitsPickerView.notifyDataSetChanged();

                if (!pickerView.isScrolling()) {
                    if (onSelectedDateChangedListener != null) {
                        postDelayed(() -> onSelectedDateChangedListener.onSelectedDateChanged(getSelectedData()), 1000);
                    }
                }
            });

            // Unlike the tens wheel, every units change posts a callback, with no scrolling check.
            unitsPickerView.setOnSelectedItemChangedListener((pickerView, i, j) -> {
                NumberPickerView.this.selectedUnits = j;

                if (onSelectedDateChangedListener != null) {
                    postDelayed(() -> onSelectedDateChangedListener.onSelectedDateChanged(getSelectedData()), 1000);
                }
            });

        }, tensPickerView, unitsPickerView);
    }

    public String getSelectedData() {
        // Example: tens 0 and units 7 give "7"; tens 4 and units 2 give "42".
        return selectedTens == 0 ? String.valueOf(selectedUnits) : String.format(Locale.getDefault(), "%d%d", selectedTens, selectedUnits);
    }

    public void setOnSelectedDateChangedListener(
            OnSelectedDateChangedListener onSelectedDateChangedListener) {
        this.onSelectedDateChangedListener = onSelectedDateChangedListener;
    }

    /**
     * The digit is not range-checked here; reloadData() reapplies both positions and reattaches
     * the handlers.
     */
    public void setTensData(int tensData) {
        this.selectedTens = tensData;
        reloadData();
    }

    public void setUnitsData(int unitsData) {
        this.selectedUnits = unitsData;
        reloadData();
    }

    static class NumberField implements PickerView.PickerItem {
        private int field;
        private int value;

        NumberField(int field, int value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public String getText() {
            // All three field kinds format the value as a plain decimal, and any other field
            // yields an empty string.
            switch (field) {
                case FIELD_HUNDREDS:
                case FIELD_TENS:
                case FIELD_UNITS:
                    return String.format(Locale.getDefault(), "%d", value);
            }

            return "";
        }

    }

    /**
     * Receives the number from getSelectedData() as a string, such as "42".
     */
    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(String selectedData);
    }

}
