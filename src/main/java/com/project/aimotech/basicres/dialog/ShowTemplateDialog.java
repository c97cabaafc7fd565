/*
 * Shows a template's thumbnail and name in a dialog styled dialog_share. It has an open button,
 * which hands the same template back to the registered listener, and a close icon, which
 * dismisses. Everything is bound once in the constructor.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basicres.R;

/**
 *     显示模板的相关内容
 */
public class ShowTemplateDialog extends Dialog {

    /**
     * May be null, in which case the open button does nothing.
     */
    private OpenClickListener listener;

    public ShowTemplateDialog(Context context, Templet t) {
        super(context, R.style.dialog_share);

        setContentView(R.layout.dialog_show_template);
        ImageView ivThumb    = (ImageView) findViewById(R.id.iv_thumb);
        TextView tvTempleteName            = (TextView) findViewById(R.id.tv_template_name);
        Button btnOpen     = (Button) findViewById(R.id.btn_open);
        ImageView ivClose  = (ImageView) findViewById(R.id.iv_close);

        GlideUtil.loadFromUrl(t.thumbUrl,ivThumb);
        tvTempleteName.setText(t.name);

        // Open does not dismiss the dialog; closing is left to the close icon or the listener.
        btnOpen.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickOpen(t);
            }
        });

        ivClose.setOnClickListener(v ->   dismiss());
    }

    public void setOpenClickListener(OpenClickListener listener) {
        this.listener = listener;
    }

    public interface OpenClickListener {
        void onClickOpen(Templet t);
    }
}
