/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by an integer intent
 * extra. onCreate reads the type, applies the app locale to the resources, sets the toolbar title
 * from the type, configures the WebView, and then loads a page. The page address depends on both
 * the type and whether the locale is Chinese. A type other than the two constants loads an empty
 * URL, while the title falls back to the privacy text.
 */
package com.project.aimotech.phomemom110.login;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

/**
 * 用户协议
 */
public class AgreementActivity extends StateActivity {

    /**
     * Expected values of EXTRA_AGREEMENT_TYPE; any other value, including the -1 default when the
     * extra is absent, loads an empty URL.
     */
    public static final int TYPE_USER_AGREEMENT = 0x65;
    public static final int TYPE_PRIVACY_AGREEMENT = 0x67;
    private WebView mWvContent;
    public static final String EXTRA_AGREEMENT_TYPE = "type";
    private int mCurrentType;

    /**
     * Applies LocaleUtil's locale to this activity's Resources, using setLocale on API 24 and
     * above and the locale field below that, then updateConfiguration so later string lookups use
     * it.
     */
    private void setLocale(){
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(LocaleUtil.getLocale());
        } else {
            config.locale = LocaleUtil.getLocale();
        }
        resources.updateConfiguration(config, dm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        mCurrentType = getIntent().getIntExtra(EXTRA_AGREEMENT_TYPE,-1);
        // Runs after setContentView, so the inflated layout's strings were resolved before the
        // change; the toolbar title set next is resolved with the new locale.
        setLocale();
        initToolBar();
        mWvContent = findViewById(R.id.wv_content);
        setWebView();
        // Nested ternary: TYPE_USER_AGREEMENT picks the agreement page, TYPE_PRIVACY_AGREEMENT
        // picks the privacy page, and any other value gives an empty string.
        mWvContent.loadUrl(mCurrentType == TYPE_USER_AGREEMENT?getAgreement():
                 mCurrentType == TYPE_PRIVACY_AGREEMENT?getPrivacyPolicy()
                :"");
    }

    /**
     * 不同语言获取不同链接
     */
    private String getAgreement(){

        // A Chinese locale gets the directory page; every other locale gets the English index
        // page.
        return   LocaleUtil.isChinese() ? "https://www.vendor.example/about/download/user_agreement/"
                : "https://www.vendor.example/about/download/user_agreement_us/index.html";

    }

    /**
     * 不同语言获取不同链接
     */
    private String getPrivacyPolicy(){

        // Same locale split as getAgreement, for the privacy policy pages.
        return   LocaleUtil.isChinese() ? "https://www.vendor.example/about/download/privacypolicy/"
                : "https://www.vendor.example/about/download/privacypolicy_us/index.html";

    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // Only TYPE_USER_AGREEMENT gets the agreement title; every other value, including -1,
        // shows the privacy title.
        mTvTitle.setText(mCurrentType == TYPE_USER_AGREEMENT?R.string.user_agreement_text:R.string.privacy_agreement_text);
    }

    @SuppressWarnings("deprecation")
    private void setWebView() {

        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWvContent.getSettings().setSupportZoom(false);
        mWvContent.getSettings().setBuiltInZoomControls(true);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setAppCacheEnabled(false);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        //不适用缓存，只从网络获取数据.
        mWvContent.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        //网页自适应屏幕
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        mWvContent.requestFocus();

        mWvContent.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts the load on a certificate error instead of
                // proceeding, so that page is not shown.
                handler.cancel();
            }
        });
        mWvContent.setWebChromeClient(new WebChromeClient());
    }

}
