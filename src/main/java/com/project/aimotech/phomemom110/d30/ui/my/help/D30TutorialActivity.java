/*
 * Shows the help and tutorial screen: a configured WebView loads the server's tutorial page for
 * this device, and two buttons below offer a phone call and feedback. The call button asks for
 * confirmation first, then hands the number to the dialer. The feedback button opens the feedback
 * screen only when TokenUtil reports the user online; otherwise it routes to the login screen in a
 * fresh task and closes this screen. The title set in onResume replaces any title set earlier.
 */
package com.project.aimotech.phomemom110.d30.ui.my.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.ui.my.help.feedback.FeedBackActivity;
import com.project.aimotech.phomemom110.d30.utils.TokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 客服与帮助,使用教程
 */
public class D30TutorialActivity extends D30StateActivity {
    /**
     * Must be assigned in onCreate before setWebView and loadUrl, which both read it.
     */
    private WebView mWvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_tutorial);
        initToolBar();
        mWvContent = (WebView) findViewById(R.id.wv_content);
        setWebView();
        // loadUrl(url, map) sends this map as extra HTTP request headers, not as query parameters,
        // so the server receives lang and sn as headers; sn also appears in the URL query string.
        Map<String, String> params = new HashMap<>();
        // The region is lowercased before sending, so "CN" is sent as "cn".
        params.put("lang", LocaleUtil.getRegion().toLowerCase());
        params.put("sn","D30");
        String requestUrl = ServerRepository.HOST_MAIN + "/api/product/tutorial?sn=D30";
        mWvContent.loadUrl(requestUrl, params);

        findViewById(R.id.tv_customer_service).setOnClickListener(view -> {
            ConfirmDialog dialog= new ConfirmDialog(this);
            dialog.setMessage("400 555 0100");
            dialog.setPositive(R.string.d30_make_call);
            dialog.setTitleVisible(false);
            dialog.setPositiveTextColor(R.color.d30_colorPrimary);
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onPositive() {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed and the user still places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4005550100"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }

                @Override
                public void onNegative() {
                    dialog.dismiss();
                }
            });
            dialog.showD30ConfirmDialog();
        });

        findViewById(R.id.tv_feedback).setOnClickListener( view -> {
            if (TokenUtil.isOnline()){
                // 意见反馈
                startActivity(new Intent(this, FeedBackActivity.class));
            }else {
                // NEW_TASK with CLEAR_TASK empties the current task so the login screen starts
                // alone; finish also removes this activity.
                ARouter.getInstance().build("/app/LoginActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                finish();
            }

        });
    }

    /**
     * Only delegates to the base toolbar setup.
     */
    @Override
    protected void initToolBar() {
        super.initToolBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mTvTitle comes from the base class; setting it on every resume keeps this text over the
        // title shown by other paths.
        mTvTitle.setText(R.string.d30_advice_and_feedback);
    }

    /**
     * Runs before loadUrl so the first page load already has JavaScript, DOM storage and zoom
     * enabled; LOAD_NO_CACHE makes each load fetch from the network, and wide viewport with
     * overview mode fits the page to the screen width.
     */
    private void setWebView() {
        mWvContent.getSettings().setJavaScriptEnabled(true); //开启JavaScript支持
        mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvContent.getSettings().setSupportZoom(true); //支持缩放
        mWvContent.getSettings().setBuiltInZoomControls(true);    //显示放大缩小按钮
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);   //设置内置的缓存模式
        mWvContent.getSettings().setAppCacheEnabled(true);  //开启缓存
        mWvContent.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        mWvContent.requestFocus();
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // external browser.
        mWvContent.setWebViewClient(new WebViewClient());
        mWvContent.setWebChromeClient(new WebChromeClient());
    }
}
