/*
 * Dialog with one text field that hands the entered text to a CompleteListener on confirm. Empty
 * text is refused with a centered toast and the dialog stays open. Otherwise the dialog closes
 * first and then calls the listener; cancel only closes it.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.R;

public class InputDialog extends Dialog {
    private EditText etInput;
    private CompleteListener completeListener;

    public InputDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_input);
        etInput = findViewById(R.id.et_content);
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            // With no listener set, the confirm button does nothing, and the dialog does not
            // close.
            if (completeListener != null) {
                String text = etInput.getText().toString();
                if (StringUtil.isEmpty(etInput.getText().toString())) {
                    ToastUtil.toastCenter(getContext(), R.string.label_name_left_blank);
                } else {
                    dismiss();
                    completeListener.onComplete(text);
                }
            }
        });
    }

    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    /**
     * The field is made focusable and given focus before showSoftInput is called, because the soft
     * keyboard attaches to a focused view.
     */
    public void showKeyboard() {
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(etInput, 0);
    }

    public interface CompleteListener {
        void onComplete(String msg);
    }

}
