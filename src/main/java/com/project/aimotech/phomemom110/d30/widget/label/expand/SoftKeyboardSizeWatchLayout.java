/*
 * Measures the soft keyboard height on each global layout from the window's visible display frame
 * and turns it into a content area height, keyboard height plus a 50dp input strip. The keyboard
 * height is saved in the default SharedPreferences so a later instance starts from it. Subclasses
 * get onContentHeightChange after inflation and whenever the derived height changes. Registered
 * OnResizeListeners get onSoftPop or onSoftHide each time the measured keyboard height changes.
 * The global layout listener is added in the constructor, re-added on attach and removed on
 * detach, and measurement only happens when the context is an Activity.
 */
package com.project.aimotech.phomemom110.d30.widget.label.expand;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.project.aimotech.basiclib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 该布局监听软键盘大小的改变, 内容区域高度变化时回调
 * {@link #onContentHeightChange(int)}
 */
public abstract class SoftKeyboardSizeWatchLayout extends RelativeLayout {
    /**
     * 输入框区域高度，叠加在软键盘高度之上
     */
    private int mInputHeight = ScreenUtil.dp2px(50f);

    /**
     * 在{@link #mInputHeight}的基础上叠加软键盘高度得到的内容区域高度
     */
    protected int mContentAreaHeight = ScreenUtil.dp2px(258f);

    /**
     * 当前面板高度
     */
    protected int editorPanelHeight = ScreenUtil.dp2px(258f);

    /**
     * 上一次计算的高度
     */
    private int mCurrentHeight = -1;

    /**
     * 屏幕高度
     */
    protected int mScreenHeight = 0;

    /**
     * 当前软键盘是否显示
     */
    protected boolean mIsSoftKeyboardPop = false;

    /**
     * 键盘的尺寸监听列表
     */
    private List<OnResizeListener> onResizeListenerList = new ArrayList<>();

    private Context mContext;

    public SoftKeyboardSizeWatchLayout(Context context) {
        this(context, null);
    }

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        int keyboardHeight = getKeyboardHeightFromSp(context);
        //1、尝试从sp里面获取，如果不为0则按照历史数据进行操作
        if (keyboardHeight != 0) {
            // A saved height of 700 px at density 3 gives 700 + 150 = 850 px; 0 means nothing was
            // saved, so the 258dp default stays.
            mContentAreaHeight = keyboardHeight + mInputHeight;
        }
        //2、监听布局变化时，得到完整布局与显示高度，然后计算软键盘大小
        addGlobalLayoutListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation from XML, so the subclass's children exist when the saved or
        // default height is pushed.
        onContentHeightChange(mContentAreaHeight);
    }

    /**
     * 内容高度发生变化，一般更新内容区域大小或者更新输入框高度
     *
     * @param height 高度
     */
    protected abstract void onContentHeightChange(int height);

    public void addGlobalLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void removeGlobalLayoutListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 通知所有监听者软键盘的弹出或收起
     *
     * @param isPop      软键盘是否弹出
     * @param areaHeight 内容区域高度
     */
    private void dispatchSoftState(boolean isPop, int areaHeight) {
        // The list is iterated directly, so listeners must not add or remove listeners from inside
        // a callback.
        for (OnResizeListener onResizeListener : onResizeListenerList) {
            if (isPop) {
                onResizeListener.onSoftPop(areaHeight);
            } else {
                onResizeListener.onSoftHide();
            }
        }
    }

    public boolean isIsSoftKeyboardPop() {
        return mIsSoftKeyboardPop;
    }

    /**
     * 作为输入法面板距底部的距离
     *
     * @return 键盘高度加输入框区域高度
     */
    private int getContentAreaHeight(int keyboardHeight) {
        // The same formula that sets mContentAreaHeight, so pop listeners get the value just
        // stored.
        return keyboardHeight + mInputHeight;
    }

    public void addOnResizeListener(OnResizeListener onResizeListener) {
        onResizeListenerList.add(onResizeListener);
    }

    public void removeOnResizeListener(OnResizeListener onResizeListener) {
        onResizeListenerList.remove(onResizeListener);
    }

    public interface OnResizeListener {
        /**
         * 当软键盘弹出时的回调
         *
         * @param height 内容区域高度
         */
        void onSoftPop(int height);

        /**
         * 当软键盘被收起的回调
         */
        void onSoftHide();
    }

    public int getContentAreaHeight() {
        return mContentAreaHeight;
    }

    public int getBasePanelHeight() {
        return editorPanelHeight;
    }

    /**
     * 将计算的键盘大小保存到sp里面
     *
     * @param context        上下文
     * @param keyboardHeight 当前计算的软键盘大小
     */
    private void setKeyboardHeightToSp(Context context, int keyboardHeight) {
        //存入sp中
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        if (preference != null) {
            SharedPreferences.Editor editor = preference.edit();
            // The key must match the one read in getKeyboardHeightFromSp; apply() writes
            // asynchronously.
            editor.putInt("KEY_KEYBOARD_HEIGHT", keyboardHeight);
            editor.apply();
        }
    }

    /**
     * 从本地的sp中读取键盘的大小
     *
     * @param context 上下文
     * @return 保存的键盘高度，没有时为0
     */
    private int getKeyboardHeightFromSp(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no height was saved, which the constructor reads as no history.
        return preference != null ? preference.getInt("KEY_KEYBOARD_HEIGHT", 0) : 0;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //这里通过getWindowVisibleDisplayFrame()方法来获取屏幕的相关信息
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).getWindow().getDecorView()
                                .getWindowVisibleDisplayFrame(r);
                        // 获取屏幕的高度
                        if (mScreenHeight == 0) {
                            // The first visible bottom becomes the full-screen baseline, which
                            // assumes the keyboard is hidden on the first layout pass.
                            mScreenHeight = r.bottom;
                        }
                        // A baseline of 2200 and a visible bottom of 1500 give a 700 px keyboard.
                        int keyboardHeight = mScreenHeight - r.bottom;

                        // 过滤首次计算以及尺寸未变化的情况
                        if (mCurrentHeight != -1 && mCurrentHeight != keyboardHeight) {
                            if (keyboardHeight > 0) {
                                mIsSoftKeyboardPop = true;
                                // The height is saved and the subclass notified only when the
                                // derived height changes; listeners still hear every pop.
                                boolean heightChange = (keyboardHeight + mInputHeight != mContentAreaHeight);
                                if (heightChange) {
                                    //保存键盘高度到sp
                                    setKeyboardHeightToSp(mContext, keyboardHeight);
                                    mContentAreaHeight = keyboardHeight + mInputHeight;
                                    onContentHeightChange(mContentAreaHeight);
                                }

                                // 表示键盘显示出来了
                                dispatchSoftState(true, getContentAreaHeight(keyboardHeight));
                            } else {
                                // Zero or negative values, when the visible bottom reaches or
                                // passes the baseline, count as hidden.
                                mIsSoftKeyboardPop = false;
                                dispatchSoftState(false, 0);
                            }
                        }
                        // 记录本次计算的键盘高度
                        mCurrentHeight = keyboardHeight;
                    }
                }
            };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the listener added by the constructor from being registered twice.
        removeGlobalLayoutListener();
        addGlobalLayoutListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching removes the layout listener; attaching to a window adds it again.
        removeGlobalLayoutListener();
    }
}
