/*
 * Shows the about screen: it sets up the toolbar and title, fills in a fixed version label, and
 * wires two text links that both open the same routed agreement screen, differing only in the
 * integer "type" extra they pass.
 */
package com.project.aimotech.phomemom110.d30.ui.my;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;

/**
 * 关于界面
 */
public class AboutActivity extends D30StateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolBar and the findViewById calls, which look up
        // views inside it.
        setContentView(R.layout.d30_activity_about);
        initToolBar();
        setTitle(getString(R.string.d30_about_system));

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("V2.2.3");
        //用户协议
        findViewById(R.id.tv_user_agreement).setOnClickListener(v -> ARouter.getInstance().build("/app/AgreementActivity")
                .withInt("type", 101).navigation());
        //隐私政策
        findViewById(R.id.tv_private_policy).setOnClickListener(v -> ARouter.getInstance().build("/app/AgreementActivity")
                .withInt("type", 103).navigation());
    }
}
