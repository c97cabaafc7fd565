package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.project.aimotech.basicres.R;

/**
 * Base of the bottom sheets: the subclass sets its own content view, and the window then spans
 * the screen width at the bottom, sliding in and out over a dimmed screen.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context, R.style.dialog_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A floating window is reset to wrap its content when the decor is installed (by the
        // subclass's setContentView), so the width is set here, on the first show.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
