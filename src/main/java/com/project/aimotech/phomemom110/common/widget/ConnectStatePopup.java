/*
 * Shows a small centered popup with the printer connection state. showState sets the text for one
 * of four state codes and then shows or refreshes the popup. The connected, failed and
 * disconnected states arm a three-second timer that dismisses the popup on the UI thread, while
 * the connecting state cancels any pending task so the popup stays up. The dismiss override
 * cancels and clears the Timer, so the next setAutoClose call creates a fresh one.
 */
package com.project.aimotech.phomemom110.common.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.aimotech.phomemom110.R;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectStatePopup extends PopupWindow {

    /**
     * State codes accepted by showState; any other value leaves the text unchanged but still shows
     * or refreshes the popup.
     */
    public static final int CONNECT_STATE_CONNECTING = 0;
    public static final int CONNECT_STATE_CONNECTED = 1;
    public static final int CONNECT_STATE_CONNECT_FAILED = 2;
    public static final int CONNECT_STATE_DISCONNECTED = 3;

    private TextView mTvState;
    private StateActivity mActvity;
    /**
     * One Timer is reused across states until dismiss cancels it; a cancelled Timer cannot
     * schedule again, which is why dismiss sets it back to null.
     */
    private Timer mTimer;
    private TimerTask mTask;

    public ConnectStatePopup(StateActivity context) {
        super(context);
        mActvity = context;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.common_popup_connect_state, null, false);
        mTvState = view.findViewById(R.id.tv_state);
        setContentView(view);
    }

    public void showState(int state) {
        switch (state) {
            case CONNECT_STATE_CONNECTING:
                if (mTask != null) {
                    mTask.cancel();
                }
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
        // Showing a popup on a finishing activity's window can throw, so nothing is shown then; an
        // already visible popup is only updated in place.
        if (!mActvity.isFinishing())
            if (isShowing())
                update();
            else
                showAtLocation(mActvity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void setAutoClose() {
        if (mTimer == null)
            mTimer = new Timer();
        // Cancelling the previous task restarts the countdown, so a state shown one second after
        // another still gets its own full three seconds.
        if (mTask != null)
            mTask.cancel();
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the dismissal is posted to
                // the UI thread, where the popup must be touched.
                mActvity.runOnUiThread(() -> {
                    mTask = null;
                    try {
                        dismiss();
                    } catch (Exception ignore) {
                    }
                });
            }
        };
        mTimer.schedule(mTask, 3000);
    }

    @Override
    public void dismiss() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.dismiss();
    }
}
