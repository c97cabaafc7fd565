/*
 * Save prompt offering not save, save and save as, each mapped to one SelectListener method, plus
 * a close icon that only dismisses. Every button dismisses before calling the listener, so the
 * dialog is already closed when the save work starts. With a null listener, each button just
 * closes the dialog.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.project.aimotech.basicres.R;

public class AskSaveDialog extends Dialog {

    private SelectListener selectListener;
    public AskSaveDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_ask_save);

        findViewById(R.id.btn_not_save).setOnClickListener(v -> {
            dismiss();
            if (selectListener != null) {
                selectListener.onCancel();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(v -> {
            dismiss();
            if (selectListener != null) {
                selectListener.onSave();
            }
        });

        findViewById(R.id.btn_sava_as).setOnClickListener(v -> {
            dismiss();
            if (selectListener != null) {
                selectListener.onSaveAs();
            }
        });

        // Closing reports nothing to the listener, unlike not save, which calls onCancel.
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        void onCancel();

        void onSave();

        void onSaveAs();
    }
}
