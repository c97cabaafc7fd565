/*
 * Manages a set of function panels inside one vertical LinearLayout, each registered under an int
 * key and kept as a GONE child until shown. Panels come from FuncAction by type, from an inflated
 * layout resource, or from a view the caller supplies, and the first view registered for a key
 * wins. showFuncView and hideFuncView swap which single panel is visible, expand or collapse this
 * layout's own height between mHeight and 0, and notify listeners. updateHeight must therefore run
 * before a panel is shown, or the layout opens with height 0.
 */
package com.project.aimotech.phomemom110.d30.widget.label;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.project.aimotech.phomemom110.d30.ui.editor.function.FuncAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.utils.KeyBoardUtils;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;

import java.util.ArrayList;
import java.util.List;

public class FuncLayout extends LinearLayout {
    private FuncAction funcAction;
    /**
     * Key of the panel now visible, or DEF_KEY when none is; show and hide read it to hide the
     * previous panel first.
     */
    private int mCurrentFunKey = DEF_KEY;
    private static final int DEF_KEY = -1;
    private SparseArray<View> mFuncViewArrayList = new SparseArray<>();
    /**
     * Height the layout gets when a panel opens and the value passed to onFuncPop; it stays 0
     * until updateHeight is called.
     */
    private int mHeight;
    private OnFuncChangeListener mOnFuncChangeListener;
    private LayoutInflater inflater;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        funcAction = new FuncAction(context);
    }

    public FuncLayout(Context context) {
        this(context, null);
    }


    /**
     * Builds the panel for a function type through FuncAction; a key already registered is left
     * untouched and a null view registers nothing.
     */
    public void addFuncView(int key) {
        if (mFuncViewArrayList.get(key) != null) {
            return;
        }
        View view = funcAction.getViewByFunType(key);
        if (view != null) {
            addFuncView(key, view);
        }
    }
    public BaseAction getBaseActionByType(int key){
        return  funcAction.getActionByFunType(key);
    }


    public void addFuncView(int key, View view) {
        if (mFuncViewArrayList.get(key) != null) {
            return;
        }
        mFuncViewArrayList.put(key, view);
        // Each panel fills the layout and starts hidden, so adding one does not change what is on
        // screen.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.GONE);
    }

    public void addFuncView(int key, int resId) {
        if (mFuncViewArrayList.get(key) != null) {
            return;
        }
        View view = inflateView(resId);
        if (view != null) {
            addFuncView(key, view);
        }
    }
    public void addAutoHeightHeightToAction(AutoHeightLayout autoHeightLayout){
        if(funcAction!=null){
            funcAction.addAutoHeightView(autoHeightLayout);
        }
    }


    private View inflateView(int id) {
        if (inflater == null) {
            return null;
        }
        // Inflates without attaching; addFuncView then attaches the view itself with MATCH_PARENT
        // params.
        return inflater.inflate(id, this, false);
    }

    /**
     * 控制Function显示隐藏
     */
    public void toggleFuncView(int key, EditText editText) {
        // Key 0 opens the keyboard for editText, keys 1 to 4 close it through the overload taking
        // false, and any other key uses the one-argument overload; the panel is shown in every
        // case.
        if (key == 0) {
            KeyBoardUtils.openSoftKeyboard(editText);
        } else if (key == 1 || key == 2 || key == 3 || key == 4) {
            KeyBoardUtils.closeSoftKeyboard(getContext(), false);
        } else {
            KeyBoardUtils.closeSoftKeyboard(getContext());
        }
        showFuncView(key);
    }

    /**
     * 控制Function显示隐藏
     */
    public void showFuncView(int key) {
        // An unregistered key returns here, leaving the current panel, visibility and listeners
        // untouched.
        View view = mFuncViewArrayList.get(key);
        if (view == null) {
            return;
        }
        if (mCurrentFunKey != DEF_KEY) {
            mFuncViewArrayList.get(mCurrentFunKey).setVisibility(
                    View.GONE);
        }
        mCurrentFunKey = key;
        view.setVisibility(View.VISIBLE);

        // onFuncPop fires only when the whole layout was collapsed, so switching panels while it
        // is open sends no second pop; it also runs before the new height is applied.
        if(getVisibility() == View.GONE){
            for (OnFunStateListener listener: onFuncStateListenerList){
                listener.onFuncPop(mHeight);
            }
        }
        // The boolean overload sets both visibility and height; the height change is what opens
        // the space.
        setVisibility(true);
        if (mOnFuncChangeListener != null) {
            mOnFuncChangeListener.onFuncChange(mCurrentFunKey);
        }
    }

    /**
     * 隐藏function
     */
    public void hideFuncView() {
        if (mCurrentFunKey != DEF_KEY) {
            mFuncViewArrayList.get(mCurrentFunKey).setVisibility(View.GONE);
        }
        // onFuncClose still goes to every state listener even when no panel was open.
        mCurrentFunKey = DEF_KEY;

        setVisibility(false);
        for (OnFunStateListener listener: onFuncStateListenerList){
            listener.onFuncClose();
        }

    }

    private void setVisibility(boolean showFunLayout) {
        // Expects layout params to be present, so this must run after the parent has given the
        // layout its params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        this.setVisibility(showFunLayout ? VISIBLE : GONE);
        layoutParams.height = showFunLayout ? mHeight : 0;
        setLayoutParams(layoutParams);
    }

    public int getCurrentFunKey() {
        return mCurrentFunKey;
    }

    /**
     * True when no panel is open or the open panel is key 2, 3 or 5.
     */
    public boolean disAllowTouchHidePanel() {
        return mCurrentFunKey == 2 || mCurrentFunKey == 3
                || mCurrentFunKey == DEF_KEY || mCurrentFunKey == 5;
    }

    public void updateHeight(int height) {
        this.mHeight = height;
    }

    public void addOnFunChangeListener(OnFuncChangeListener listener) {
        // Only one change listener is kept; a second call replaces the first.
        this.mOnFuncChangeListener = listener;
    }
    private final List<OnFunStateListener> onFuncStateListenerList = new ArrayList<>();
    /**
     * State listeners accumulate and none are removed; adding the same one twice makes it notified
     * twice.
     */
    public void addOnFunStateListener(OnFunStateListener onFuncStateListener) {
        onFuncStateListenerList.add(onFuncStateListener);
    }

    public interface OnFuncChangeListener {

        void onFuncChange(int key);
    }
    public interface OnFunStateListener{
        void onFuncPop(int height);

        void onFuncClose();
    }
}
