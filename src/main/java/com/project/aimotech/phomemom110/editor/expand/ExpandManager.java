package com.project.aimotech.phomemom110.editor.expand;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.project.aimotech.basiclib.util.ScreenUtil;

/**
 * Bookkeeping of the property panel and the soft keyboard: which of the two is shown, the keyboard
 * height the panels take, and the listeners that follow both.
 */
public class ExpandManager {
    private static final String SP_NAME = "editor_expand_sp";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboardHeight";
    /**
     * Used until a keyboard has been measured, e.g. on a device that never showed one.
     */
    private static final float DEFAULT_KEYBOARD_HEIGHT_DP = 260;

    private final ExpandLayout mExpandLayout;
    private Activity mActivity;
    private View mContentView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private int mKeyboardHeight;
    /**
     * Whether the keyboard is taken as shown; changes of it reach the keyboard listener.
     */
    private boolean mIsKeyboardShow;
    /**
     * Whether the window layout has seen the keyboard. Only then may the layout report it hidden,
     * so a keyboard that was asked for but has not appeared yet is not taken as closed.
     */
    private boolean mIsKeyboardMeasured;
    private ExpandChangeListener mExpandChangeListener;
    private KeyboardListener mKeyboardListener;

    ExpandManager(ExpandLayout expandLayout) {
        mExpandLayout = expandLayout;
    }

    /**
     * Watches the activity's window for the keyboard and remembers its height.
     */
    public void bindActivity(Activity activity) {
        if (mActivity == activity) {
            return;
        }
        unbind();
        mActivity = activity;
        View decorView = activity.getWindow().getDecorView();
        mLayoutListener = () -> {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int screenHeight = decorView.getRootView().getHeight();
            int keyboardHeight = screenHeight - rect.bottom;
            if (screenHeight > 0 && keyboardHeight > screenHeight / 5) {
                mIsKeyboardMeasured = true;
                if (keyboardHeight != mKeyboardHeight) {
                    mKeyboardHeight = keyboardHeight;
                    getSp().edit().putInt(KEY_KEYBOARD_HEIGHT, keyboardHeight).apply();
                }
                notifyKeyboard(true);
            } else if (mIsKeyboardMeasured) {
                mIsKeyboardMeasured = false;
                notifyKeyboard(false);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * The content view takes the focus when the keyboard closes, so no field keeps it.
     */
    public void bindContentView(View contentView) {
        mContentView = contentView;
    }

    void unbind() {
        if (mActivity != null && mLayoutListener != null) {
            mActivity.getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = null;
        mActivity = null;
    }

    public int getKeyboardHeight() {
        if (mKeyboardHeight <= 0) {
            mKeyboardHeight = getSp().getInt(KEY_KEYBOARD_HEIGHT,
                    ScreenUtil.dp2px(DEFAULT_KEYBOARD_HEIGHT_DP));
        }
        return mKeyboardHeight;
    }

    /**
     * Height of the panel now shown, or the keyboard height while none is.
     */
    public int getCurrentHeight() {
        int height = mExpandLayout.getPanelHeight();
        return height > 0 ? height : getKeyboardHeight();
    }

    /**
     * Shows the keyboard for editText. With null the keyboard is taken as shown for a field that
     * takes the focus by itself.
     */
    public void showInputIn(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        notifyKeyboard(true);
    }

    public void hideInput(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            editText.clearFocus();
        }
        if (mContentView != null) {
            mContentView.requestFocus();
        }
        notifyKeyboard(false);
    }

    /**
     * Closes the keyboard and the panel.
     */
    public void hideExpand() {
        View focus = mActivity != null ? mActivity.getCurrentFocus() : null;
        hideInput(focus instanceof EditText ? (EditText) focus : null);
        if (mExpandLayout.hidePanel() && mExpandChangeListener != null) {
            mExpandChangeListener.onClose();
        }
    }

    void notifyOpen() {
        if (mExpandChangeListener != null) {
            mExpandChangeListener.onOpen();
        }
    }

    private void notifyKeyboard(boolean show) {
        if (mIsKeyboardShow == show) {
            return;
        }
        mIsKeyboardShow = show;
        if (mKeyboardListener != null) {
            if (show) {
                mKeyboardListener.onShow();
            } else {
                mKeyboardListener.onHide();
            }
        }
    }

    public void setExpandChangeListener(ExpandChangeListener listener) {
        mExpandChangeListener = listener;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

    private SharedPreferences getSp() {
        return mExpandLayout.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public interface ExpandChangeListener {
        void onOpen();

        void onClose();
    }

    public interface KeyboardListener {
        void onShow();

        void onHide();
    }
}
