/*
 * Message dialog that closes itself a fixed time after each show. It uses a java.util.Timer whose
 * task posts the dismiss back to the dialog's view.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.project.aimotech.basicres.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示消息框，3秒自动关闭
 */
public class MessageDialog extends Dialog {

    private Timer mTimer;
    private TimerTask mTask;

    public MessageDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_message);
        setCancelable(true);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.tv_msg)).setText(resId);
    }

    @Override
    public void show() {
        super.show();
        setAutoClose();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and the next show creates
            // a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void setAutoClose() {
        // A second show reuses the timer but cancels the pending task, so the countdown restarts.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so dismiss is posted to the
                // decor view to run on the UI thread.
                getWindow().getDecorView().post(() -> {
                    mTask = null;
                    dismiss();
                });
            }
        };
        mTimer.schedule(mTask, 3000);
    }

}
