package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;

import com.project.aimotech.basicres.R;

/**
 * Asks how to save the edited label: "Save" overwrites it, "Save as" keeps it and makes a new one.
 * Each button dismisses the dialog before calling the listener; the close icon only dismisses.
 */
public class SaveDialog extends Dialog {

    private SaveListener mSaveListener;

    public SaveDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_save);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            dismiss();
            if (mSaveListener != null) {
                mSaveListener.onSave(false);
            }
        });
        findViewById(R.id.btn_sava_as).setOnClickListener(v -> {
            dismiss();
            if (mSaveListener != null) {
                mSaveListener.onSave(true);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public void setSaveListener(SaveListener listener) {
        mSaveListener = listener;
    }

    public interface SaveListener {
        /**
         * @param asNew true for "Save as", false to overwrite the current label
         */
        void onSave(boolean asNew);
    }
}
