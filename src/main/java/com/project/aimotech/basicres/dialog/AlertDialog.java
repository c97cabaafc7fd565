/*
 * Single-button alert built on the dialog_alert layout and dialog_confirm style, with title,
 * message and button text set from string resources. Its one button, btn_negative, dismisses the
 * dialog and then calls ConfirmListener. setForce hides that button and its divider, leaving
 * nothing to press.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.project.aimotech.basicres.R;

public class AlertDialog extends Dialog {

    private ConfirmListener confirmListener;
    public AlertDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_alert);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            dismiss();
            // Dismissed before the listener runs; with no listener set, the button simply closes
            // the dialog.
            if (confirmListener != null) confirmListener.onConfirm();
        });
    }

    public void setMessage(int resId) {
        TextView msg = findViewById(R.id.tv_msg);
        msg.setText(resId);
    }
    @Override
    public void setTitle(int resId) {
        TextView title = findViewById(R.id.tv_title);
        title.setText(resId);
    }

    public void setMessageTextAlignment(int alignment) {
        TextView msg = findViewById(R.id.tv_msg);
        msg.setTextAlignment(alignment);
    }

    public void setButton(int resId) {
        Button button = findViewById(R.id.btn_negative);
        button.setText(resId);
    }

    public void setButtonTextColor(String color) {
        Button button = findViewById(R.id.btn_negative);
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for
        // text it cannot parse.
        button.setTextColor(Color.parseColor(color));
    }

    public void setForce() {
        Button button = findViewById(R.id.btn_negative);
        // INVISIBLE rather than GONE keeps the space of the button and the divider in the layout.
        button.setVisibility(View.INVISIBLE);
        View line = findViewById(R.id.view_line);
        line.setVisibility(View.INVISIBLE);
    }

    public void showD30AlertDialog(){
        // Applies a fixed button text colour, then shows the dialog.
        setButtonTextColor("#6CC8F5");
        show();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }
}
