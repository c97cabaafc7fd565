/*
 * Modal yes/no dialog whose two buttons only forward to a SelectListener. Neither button dismisses
 * the dialog, so the listener must call dismiss itself. Texts and colors are set after
 * construction through setters that look up views in the inflated layout.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.project.aimotech.basicres.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {

    private SelectListener mSelectListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_confirm);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            if (mSelectListener != null) {
                mSelectListener.onNegative();
            }
        });
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            if (mSelectListener != null) {
                mSelectListener.onPositive();
            }
        });
    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.tv_title)).setText(resId);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.tv_msg)).setText(resId);
    }

    public void setMessage(String msg) {
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
    }

    public void setNegative(int resId) {
        ((TextView) findViewById(R.id.btn_negative)).setText(resId);
    }

    public void setPositive(int resId) {
        ((TextView) findViewById(R.id.btn_positive)).setText(resId);
    }

    /**
     * The int goes straight to setTextColor, so it is taken as an ARGB color value.
     * setNegativeTextColor(int), by contrast, resolves a color resource id.
     */
    public void setPositiveTextColor(int colorResId){
        ((TextView) findViewById(R.id.btn_positive)).setTextColor(colorResId);
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException for
     * anything it cannot parse.
     */
    public void setPositiveTextColor(String colorStr){
        ((TextView) findViewById(R.id.btn_positive)).setTextColor(Color.parseColor(colorStr));
    }

    public void setNegativeTextColor(String colorStr){
        ((TextView) findViewById(R.id.btn_negative)).setTextColor(Color.parseColor(colorStr));
    }

    public void setNegativeTextColor(int colorResId){
        ((TextView) findViewById(R.id.btn_negative)).setTextColor(getContext().getResources().getColor(colorResId));
    }

    public void setTitleVisible(boolean isVisible) {
        ((TextView) findViewById(R.id.tv_title)).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setSelectListener(SelectListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * Recolors the positive label to #6CC8F5 on every call, before showing the dialog.
     */
    public void showD30ConfirmDialog(){
        setPositiveTextColor("#6CC8F5");
        show();
    }

    /**
     * Each method runs on every tap of its button, possibly several times while the dialog stays
     * open.
     */
    public interface SelectListener {
        void onPositive();

        void onNegative();
    }
}
