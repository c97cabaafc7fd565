/*
 * Small centered popup that tells the user the connection state. showState sets the message and
 * then shows the popup, or refreshes it, over the activity's window. The connected, failed and
 * disconnected states also schedule a dismiss three seconds later, while connecting cancels any
 * pending dismiss so its message stays up. A java.util.Timer drives the delay. The overridden
 * dismiss cancels and drops that Timer, so setAutoClose creates a fresh one the next time it runs.
 */
package com.project.aimotech.phomemom110.d30.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectStatePopup extends PopupWindow {
    /**
     * These are the values showState expects; any other value leaves the text unchanged but still
     * shows the popup.
     */
    public static final int CONNECT_STATE_CONNECTING = 0;
    public static final int CONNECT_STATE_CONNECTED = 1;
    public static final int CONNECT_STATE_CONNECT_FAILED = 2;
    public static final int CONNECT_STATE_DISCONNECTED = 3;
    private D30StateActivity mActvity;
    private TextView mTvState;
    private Timer mTimer;
    private TimerTask mTask;

    public ConnectStatePopup(D30StateActivity context) {
        super(context);
        mActvity = context;
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x0000));

        View contentView = LayoutInflater.from(context).inflate(R.layout.d30_common_popup_connect_state, null, false);
        mTvState = contentView.findViewById(R.id.tv_state);
        setContentView(contentView);
    }

    public void showState(int state) {
        switch (state) {
            case CONNECT_STATE_CONNECTING:
                // Cancelling the pending task keeps the connecting message on screen until a later
                // state arrives.
                if (mTask != null) mTask.cancel();
                mTvState.setText(R.string.connecting);
                break;
            case CONNECT_STATE_CONNECTED:
                setAutoClose();
                mTvState.setText(R.string.connected);
                break;
            case CONNECT_STATE_CONNECT_FAILED:
                setAutoClose();
                mTvState.setText(R.string.connect_failed);
                break;
            case CONNECT_STATE_DISCONNECTED:
                setAutoClose();
                mTvState.setText(R.string.disconnect);
                break;
        }
        // Nothing is shown while the activity is finishing. An open popup is refreshed with
        // update; otherwise it is placed at the center of the decor view.
        if (!mActvity.isFinishing()) {
            if (isShowing()) update();
            else showAtLocation(mActvity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void setAutoClose() {
        // The Timer is recreated here because dismiss cancels it, and a cancelled Timer cannot
        // accept new tasks.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask != null) {
            // Only the latest task counts. For example, CONNECTED followed one second later by
            // DISCONNECTED closes the popup three seconds after the second call.
            mTask.cancel();
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's background thread, so the dismiss is posted to
                // the UI thread, and any exception it throws is ignored.
                mActvity.runOnUiThread(() -> {
                    mTask = null;
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                });
            }
        };
        // The delay is 3000 milliseconds, which is three seconds.
        mTimer.schedule(mTask, 3000);
    }

    @Override
    public void dismiss() {
        // Cancelling the Timer also drops any scheduled task, so a manual dismiss leaves no later
        // close pending.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.dismiss();
    }
}
