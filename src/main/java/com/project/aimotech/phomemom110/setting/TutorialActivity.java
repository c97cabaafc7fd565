/*
 * Shows the product tutorial web page in a WebView. onCreate configures the WebView, builds the
 * tutorial URL from the server host, and loads it with the locale region and printer serial
 * attached. The toolbar title is set again on every resume.
 */
package com.project.aimotech.phomemom110.setting;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basiclib.util.StringUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.common.widget.StateActivity;

import java.util.HashMap;
import java.util.Map;

public class TutorialActivity extends StateActivity {

    private WebView mWvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        initToolBar();
        mWvContent = findViewById(R.id.wv_content);
        setWebView();
        // The map is passed to loadUrl as extra HTTP request headers, so "lang" and "sn" are sent
        // as headers, not as query parameters.
        Map<String, String> params = new HashMap<>();
        params.put("lang", LocaleUtil.getRegion().toLowerCase());
        params.put("sn", PrinterInfo.serial);
        String url = ServerRepository.HOST_MAIN + "api/product/tutorial";
        // When a printer serial is known, it is also added as an "sn" query parameter; with no
        // serial the bare endpoint is loaded.
        if(!StringUtil.isEmpty(PrinterInfo.serial)){
            url = url + "?sn=" + PrinterInfo.serial;
        }
        mWvContent.loadUrl(url, params);
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the title in onResume restores it each time the screen comes back to the
        // foreground.
        mTvTitle.setText(getResources().getString(R.string.tutorial));
    }

    private void setWebView(){
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWvContent.getSettings().setSupportZoom(true);
        mWvContent.getSettings().setBuiltInZoomControls(true);
        mWvContent.getSettings().setDomStorageEnabled(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        // LOAD_NO_CACHE makes the page load from the network rather than from the cache.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setAppCacheEnabled(true);
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        mWvContent.requestFocus();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWvContent.setWebViewClient(new WebViewClient());
        mWvContent.setWebChromeClient(new WebChromeClient());
    }

}
