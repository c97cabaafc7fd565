/*
 * Base for the editor's expandable property panels. The editor and manager are static, shared by
 * every panel, and must be set through setEditor and setManager before any panel is shown. show
 * sizes the parent to getHeight, builds the view through initView on first use, attaches it and
 * loads the selected element through showProperty. hide detaches the view only if it is showing.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.project.aimotech.editor.dragview.DragView;
import com.project.aimotech.editor.layout.EditorLayout;
import com.project.aimotech.phomemom110.editor.expand.ExpandManager;

/**
 * 扩展组
 */
public abstract class Group {

    protected Context mContext;
    protected View mView;

    protected static EditorLayout mEditor;
    protected static ExpandManager mManager;
    private boolean mIsShow;

    public static void setEditor(EditorLayout editor) {
        mEditor = editor;
    }

    public static void setManager(ExpandManager manager) {
        mManager = manager;
    }

    public Group(Context context) {
        mContext = context;
    }

    /**
     * 显示控制面板
     */
    public void show(ViewGroup relativeParent, DragView dragView) {
        // The parent's existing layout params object is changed in place.
        ViewGroup.LayoutParams checked = relativeParent.getLayoutParams();
        checked.height = getHeight();
        if (mView == null) {
            initView();
        }
        // addView throws if mView already has a parent, so a panel must be hidden before it is
        // shown again.
        relativeParent.addView(mView);
        showProperty(dragView);
        mIsShow = true;
    }

    /**
     * 隐藏控制面板
     */
    public void hide(ViewGroup relativeParent) {
        if (mIsShow) {
            relativeParent.removeView(mView);
            mIsShow = false;
        }
    }

    /**
     * 初始化view
     */
    abstract void initView();

    /**
     * 获取面板高度
     */
    abstract int getHeight();

    /**
     * 显示选中view的属性
     */
    abstract public void showProperty(DragView dragView);
}
