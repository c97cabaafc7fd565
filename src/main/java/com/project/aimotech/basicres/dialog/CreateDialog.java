/*
 * Lets the user choose to create a text, barcode or QR code item, and forwards each choice to a
 * SelectListener. Only the close icon dismisses the dialog. The three choice buttons leave it
 * open, so the listener decides whether to close it.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.project.aimotech.basicres.R;

public class CreateDialog extends Dialog {

    private SelectListener selectListener;

    public CreateDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_create);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.tv_text).setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onText();
            }
        });
        findViewById(R.id.tv_barcode).setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onBarcode();
            }
        });
        findViewById(R.id.tv_qrcode).setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onQrcode();
            }
        });
    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.tv_title)).setText(resId);
    }

    public void setTitle(String text) {
        ((TextView) findViewById(R.id.tv_title)).setText(text);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Each method fires on a tap of its matching view; with no listener set, these taps do
     * nothing.
     */
    public interface SelectListener {
        void onText();

        void onBarcode();

        void onQrcode();
    }
}
