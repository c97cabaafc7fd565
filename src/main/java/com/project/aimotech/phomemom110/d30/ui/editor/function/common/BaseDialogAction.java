/*
 * Shows a layout in a bottom sheet dialog. The view is inflated once and kept, but each show
 * builds a new dialog around it and keeps only the latest one for dismiss. The sheet can't be
 * cancelled by the user, so subclasses must close it through dismiss from their own buttons.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.project.aimotech.phomemom110.d30.R;

public class BaseDialogAction {


    protected Context context;
    protected View view;
    protected BottomSheetDialog dialog;

    protected void show(Context context, @LayoutRes int res) {
        this.context = context;
        dialog = createBottomSheet(context, res);
        dialog.show();
    }
    protected void dismiss(){
        if (dialog !=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    protected BottomSheetDialog createBottomSheet(Context context, @LayoutRes int res) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(res, null, false);
        }
        // The kept view may still be attached to an earlier dialog. It is detached first, because
        // a view that already has a parent cannot be set as content again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.d30_BottomSheetDialog);
        dialog.setContentView(view);
        // Tapping outside and pressing back do nothing. Only a dismiss call closes the sheet.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
