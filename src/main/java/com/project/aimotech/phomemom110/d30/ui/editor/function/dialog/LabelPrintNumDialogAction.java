/*
 * Bottom sheet with a number picker for the print count, set by tens and units. setPrintNum stores
 * the digits that are applied to the picker during show. Submit passes the picker's selected value
 * to the listener and closes the sheet; cancel only closes it.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.dialog;

import android.content.Context;
import android.view.View;

import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseDialogAction;
import com.project.aimotech.phomemom110.d30.widget.wheelview.NumberPickerView;

public class LabelPrintNumDialogAction extends BaseDialogAction {

    private View printNumContainer;
    private NumberPickerView printNumPicker;

    private OnPrintNumListener listener;
    /**
     * These digits are applied only inside show. setPrintNum must be called first for them to
     * appear.
     */
    private int mSelectTenNum = 0;
    private int mSelectUnitNum = 0;

    public void show(Context context) {
        show(context, R.layout.d30_editor_expand_print_num);
        initListener(view);
    }


    /**
     * Receives the picker's selection as a String, not as an int.
     */
    public interface OnPrintNumListener {
        void onPrintNum(String number);
    }

    public void setOnPrintNumListener(OnPrintNumListener listener) {
        this.listener = listener;
    }

    public void setPrintNum(int mSelectTenNum, int mSelectUnitNum) {
        this.mSelectTenNum = mSelectTenNum;
        this.mSelectUnitNum = mSelectUnitNum;
    }

    private void initListener(View view) {
        if (view != null) {
            view.findViewById(R.id.cancelView).setOnClickListener(v -> {
                dismiss();
            });
            view.findViewById(R.id.submitView).setOnClickListener(v -> {
                // Without a listener, submit just closes the sheet.
                if (null != printNumPicker) {
                    if (listener != null) {
                        String printNum = printNumPicker.getSelectedData();
                        listener.onPrintNum(printNum);
                    }
                }
                dismiss();
            });
            addPrintNumListener(view);
        }
    }

    private void addPrintNumListener(View view) {
        if (view != null) {
            // The picker is looked up once because the view is reused, but the stored digits are
            // set again on every show.
            if (printNumPicker == null) {
                printNumPicker = view.findViewById(R.id.printNumPicker);
            }
            printNumPicker.setTensData(mSelectTenNum);
            printNumPicker.setUnitsData(mSelectUnitNum);
        }
    }
}
