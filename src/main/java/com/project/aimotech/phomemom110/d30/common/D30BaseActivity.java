/*
 * Base activity for the D30 screens. It records whether the current instance is the editor page,
 * reports resume and pause to the Umeng analytics agent, and paints the status and navigation
 * bars. It also replaces the toolbar back icon with one that subclasses can override. The status
 * bar colour depends on the editor flag, so the flag is set before any parent setup runs.
 */
package com.project.aimotech.phomemom110.d30.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.project.aimotech.basiclib.util.StatusBarUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class D30BaseActivity extends BaseActivity {
    /**
     * 当前页面是否是编辑页，根据该属性设置状态栏
     */
    private boolean mIsEditorPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already known if the parent's creation calls
        // initStatus.
        mIsEditorPage = this instanceof D30EditorActivity;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initStatus() {
        // Lets content draw behind the status and navigation bars; the stable flag keeps the
        // insets fixed as the bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (mIsEditorPage) {
            // The editor page gets a blue status bar; every other D30 page gets a white one,
            // matching the white navigation bar.
            getWindow().setStatusBarColor(Color.parseColor("#6CC8F5"));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
        getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        StatusBarUtil.setDarkMode(this);
    }

    /**
     * 获取标题栏左边返回箭头的图标，若有需求，子类需要重写该方法
     */
    protected int getLeftIconResourceId() {
        return com.project.aimotech.basicres.R.mipmap.toolbar_icon_back;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // Runs after super.initToolBar so the parent's toolbar setup is done before the icon is
        // replaced.
        mIvLeftIcon.setImageResource(getLeftIconResourceId());
    }

}
