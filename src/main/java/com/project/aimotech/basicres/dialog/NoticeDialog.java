/*
 * Shows a fixed notice layout whose confirm button just dismisses it; the layout is set in the
 * constructor, so nothing else is needed before show().
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;

import com.project.aimotech.basicres.R;

/**
 *    弹框提示
 */
public class NoticeDialog extends Dialog {
    public NoticeDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_notice);

        findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }
}
