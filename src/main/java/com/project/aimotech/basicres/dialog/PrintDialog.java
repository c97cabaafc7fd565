/*
 * Shows a non-cancelable printing dialog whose image runs a frame animation only while it is
 * visible: show starts it once the window is up, and dismiss stops it before closing.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.project.aimotech.basicres.R;

public class PrintDialog extends Dialog {

    private ImageView mIvPrinting;

    public PrintDialog(Context context) {
        super(context,R.style.dialog_confirm);
        setContentView(R.layout.dialog_print);
        setCancelable(false);
        mIvPrinting = (ImageView) findViewById(R.id.iv_printing);
    }

    @Override
    public void show() {
        super.show();
        // The cast assumes iv_printing in dialog_print holds an AnimationDrawable; show and
        // dismiss fetch the same drawable each time.
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvPrinting.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void dismiss() {
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvPrinting.getDrawable();
        animationDrawable.stop();
        super.dismiss();
    }
}
