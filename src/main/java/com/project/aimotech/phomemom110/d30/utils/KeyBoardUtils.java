/*
 * Static helpers around InputMethodManager: the open methods focus an EditText and ask for the
 * keyboard, the close methods hide it through a view's window token, and isFullScreen reads the
 * window's full-screen flag.
 */
package com.project.aimotech.phomemom110.d30.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for the D30 editor's text boxes and panels.
 */
public class KeyBoardUtils {

    public static void openSoftKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void openSoftKeyboardWithFocus(EditText editText) {
        if (editText == null) {
            return;
        }
        // Making the box focusable first lets requestFocus succeed on a box that was set
        // unfocusable.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        openSoftKeyboard(editText);
    }

    /**
     * Hides the keyboard of the activity's focused view; clearFocus also takes the focus away.
     */
    public static void closeSoftKeyboard(Context context, boolean clearFocus) {
        // Only an Activity has a current focus and window, so any other context does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view's window token still reaches the window's
            // keyboard.
            focus = ((Activity) context).getWindow().getDecorView();
        }
        closeSoftKeyboard(focus);
        if (clearFocus) {
            focus.clearFocus();
        }
    }

    public static void closeSoftKeyboard(Context context) {
        closeSoftKeyboard(context, true);
    }

    public static void closeSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isFullScreen(Activity activity) {
        // Masks the window flags, so only the full-screen bit decides the result.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }
}
