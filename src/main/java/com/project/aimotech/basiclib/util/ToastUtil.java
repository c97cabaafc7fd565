/*
 * Shows short, centred custom toasts built from a layout that contains a tv_text view. Each
 * toastCenter overload first calls cancel() on the previous toast, then builds the new one in the
 * shared mToast field. As a result only the latest toast stays on screen.
 */
package com.project.aimotech.basiclib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.project.aimotech.basiclib.R;

public class ToastUtil {
    /**
     * Keeps the last toast so that a new one can cancel it. It is built on the application
     * context, so it keeps no activity reachable.
     */
    private static Toast mToast;

    public static void toastCenter(Context ctx, int resId) {
        cancel();
        mToast = new Toast(ctx.getApplicationContext());
        View view = View.inflate(ctx.getApplicationContext(), R.layout.util_toast_center, null);
        TextView tv_text = view.findViewById(R.id.tv_text);
        // getText keeps any styling in the string resource, and the text comes from ctx itself
        // rather than the application context.
        tv_text.setText(ctx.getText(resId));
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void toastCenter(Context ctx, String msg) {
        cancel();
        mToast = new Toast(ctx.getApplicationContext());
        View view = View.inflate(ctx.getApplicationContext(), R.layout.util_toast_center, null);
        TextView tv_text = view.findViewById(R.id.tv_text);
        tv_text.setText(msg);
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * mToast is left set after cancelling, so a second call just cancels the same toast again.
     */
    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
