/*
 * Centered loading dialog whose frame animation runs only while the dialog is shown. A tap outside
 * does not close it.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.aimotech.basicres.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

    private AnimationDrawable mAnimationDrawable;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_loading_view);
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading)).getDrawable();
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.tv_content)).setText(resId);
    }

    @Override
    public void show() {
        // The animation starts only after the window is shown, and dismiss stops it before the
        // window closes.
        super.show();
        mAnimationDrawable.start();
    }

    @Override
    public void dismiss() {
        mAnimationDrawable.stop();
        super.dismiss();
    }

}
