/*
 * Shows a function panel below an input field and sizes itself to match the soft keyboard, driven
 * by keyboard show and hide events from its base class. The constructor inflates the panel, keeps
 * the FuncLayout child and registers a resize listener. When the keyboard pops, that listener
 * focuses the current EditText and, if the height differs, switches to the keyboard-derived
 * content height and shows the current function view. hideFuncView reverses this: it closes the
 * keyboard, clears the function view, drops the input reference and returns to the base panel
 * height. setInputView must be called again after each hide, and PanelChangeListener hears panel
 * height switches.
 */
package com.project.aimotech.phomemom110.d30.widget.label.expand;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.function.PanelAction;
import com.project.aimotech.phomemom110.d30.ui.editor.function.common.BaseAction;
import com.project.aimotech.phomemom110.d30.utils.KeyBoardUtils;
import com.project.aimotech.phomemom110.d30.widget.label.FuncLayout;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;

/**
 * 可以用于显示与输入法等高的功能区域
 *
 */

public class AutoHeightLayout extends SoftKeyboardSizeWatchLayout {

    private Context context;

    private EditText inputView;

    private FuncLayout mFuncLayout;

    private PanelAction panelAction;

    private PanelChangeListener panelChangeListener;

    private LabelContentView labelContentView;

    /**
     * Marker annotation for switchPanelHeight's parameter; it declares no members, so any int is
     * accepted.
     */
    @interface BottomPanelType {
    }

    public static final int TYPE_PANEL = 0;
    public static final int TYPE_EDITOR = 1;

    public AutoHeightLayout(Context context) {
        this(context, null);
    }

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation runs before the listener is built, so mFuncLayout is normally set before any
        // resize callback reads it.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        inflaterFunctionPanel();
        initListener();
    }

    /**
     * 软键盘尺寸变化监听
     */
    private SoftKeyboardSizeWatchLayout.OnResizeListener onResizeListener;

    /**
     * inflater 布局文件
     */
    private void inflaterFunctionPanel() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Children are attached directly to this layout; if no inflater is returned, initView
            // is skipped and mFuncLayout stays null, which is why several methods null-check it.
            inflater.inflate(R.layout.d30_view_editor_expand, this);
            initView();
        }
    }

    private void initListener() {
        onResizeListener = new OnResizeListener() {
            @Override
            public void onSoftPop(int height) {
                // Focus is requested only when the input is not already focused, so repeated pop
                // events do not refocus it.
                if (inputView != null && !inputView.isFocused()) {
                    inputView.setFocusable(true);
                    inputView.setFocusableInTouchMode(true);
                    inputView.requestFocus();
                }

                // The height argument is keyboard height plus the input strip, for example 700 +
                // 150 = 850 px; a layout still at another height, such as 774, is switched to
                // content height by addFuncView.
                if (getHeight() != height) {
                    addFuncView(mFuncLayout.getCurrentFunKey());
                }
            }

            @Override
            public void onSoftHide() {
                // Only function key 0 closes the panel when the keyboard hides; other keys keep
                // their panel open.
                if (mFuncLayout != null && mFuncLayout.getCurrentFunKey() == 0) {
                    hideFuncView();
                }
            }
        };
        // Unregistered in onDetachedFromWindow.
        addOnResizeListener(onResizeListener);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mFuncLayout = (FuncLayout) findViewById(R.id.funcLayout);
        mFuncLayout.addAutoHeightHeightToAction(this);
        panelAction = new PanelAction(context, this);
    }

    /**
     * 更新内容区域的高度
     *
     * @param height 内容区域高度
     */
    @Override
    protected void onContentHeightChange(int height) {
        if (mFuncLayout != null) {
            mFuncLayout.updateHeight(height);
        }
    }

    /**
     * 切换布局状态, 使其等于面板基础高度，或者等于内容区域高度。
     * 其中关于内容区域高度请查看
     * {@link SoftKeyboardSizeWatchLayout#getContentAreaHeight()}
     *
     * @param panelType 面板Type
     */
    public void switchPanelHeight(@BottomPanelType int panelType) {
        // onPanel(false) fires before resizing, only when moving to the base height from a
        // different one.
        if (panelChangeListener != null && panelType == TYPE_PANEL && getHeight() != editorPanelHeight) {
            //不为显示面板状态通知取消
            panelChangeListener.onPanel(false);
        }
        switch (panelType) {
            //恢复面板基础高度
            case TYPE_PANEL:
                setPanelHeight(editorPanelHeight);
                break;
            //切换为内容区域高度
            case TYPE_EDITOR:
                setPanelHeight(mContentAreaHeight);
                break;
        }

        // getHeight() still returns the last laid-out height, because setLayoutParams only
        // schedules a layout, so this compares the previous height with the content height.
        if (panelChangeListener != null && panelType == TYPE_EDITOR && getHeight() != mContentAreaHeight) {
            //高度不等时通知显示面板
            panelChangeListener.onPanel(true);
        }
    }

    /**
     * 重置当前面板高度
     *
     * @param height 面板高度
     */
    private void setPanelHeight(int height) {
        // The existing params object is changed and reassigned so the parent runs a new layout
        // with the new height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (onResizeListener != null) {
            removeOnResizeListener(onResizeListener);
        }
    }

    /**
     * 设置输入源
     *
     * @param labelContentView 标签内容视图
     * @param inputView        输入框
     */
    public void setInputView(LabelContentView labelContentView, EditText inputView) {
        this.labelContentView = labelContentView;
        this.inputView = inputView;
        this.inputView.setCursorVisible(true);
    }

    /**
     * 添加功能视图
     */
    public void addFuncView(int funcKey) {
        // Height switches to content height first, and prior sub text is cleared before the
        // function view is added.
        switchPanelHeight(AutoHeightLayout.TYPE_EDITOR);
        if (labelContentView != null) {
            labelContentView.clearPriorSubText();
        }

        mFuncLayout.addFuncView(funcKey);
        mFuncLayout.toggleFuncView(funcKey, inputView);
    }

    /**
     * 通过类型获取相关配置
     *
     * @param type 功能类型
     */
    public BaseAction getActionByType(int type) {
        return mFuncLayout.getBaseActionByType(type);
    }

    /**
     * 判断输入法界面是否拦截当前界面触摸事件
     *
     * @return 是否拦截
     */
    public boolean disAllowTouchHidePanel() {
        return mFuncLayout.disAllowTouchHidePanel();
    }

    /**
     * 隐藏功能视图
     */
    public void hideFuncView() {
        // The keyboard closes while inputView is still set, because full-screen mode closes it
        // through that view.
        hideKeyboard();
        if (labelContentView != null) {
            labelContentView.switchEditViewBackground(false);
            labelContentView.clearPriorSubText();
        }

        if (mFuncLayout != null) {
            mFuncLayout.hideFuncView();
        }

        if (inputView != null) {
            inputView.clearFocus();
            // With the reference cleared, later keyboard pops do not refocus any input until
            // setInputView is called again.
            inputView = null;
        }
        // Runs last so onPanel(false) is sent after the view and input are torn down.
        switchPanelHeight(AutoHeightLayout.TYPE_PANEL);
    }

    /**
     * 横纵向切换
     *
     * @param isHorizontal true 横向切换
     */
    public void setContentDirection(boolean isHorizontal) {
        if (panelAction != null) {
            panelAction.setContentViewDirection(isHorizontal);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        if (isIsSoftKeyboardPop()) {
            // The context must be an Activity, or this cast fails; in full screen the keyboard
            // closes through the input view and returns, otherwise through the context.
            if (KeyBoardUtils.isFullScreen((Activity) getContext())) {
                if (inputView != null) {
                    KeyBoardUtils.closeSoftKeyboard(inputView);
                    return;
                }
            }
            KeyBoardUtils.closeSoftKeyboard(getContext());
        }
    }

    public void setPanelChangeListener(PanelChangeListener panelChangeListener) {
        this.panelChangeListener = panelChangeListener;
    }

    public interface PanelChangeListener {
        void onPanel(boolean isAddPanel);
    }
}
