package com.project.aimotech.phomemom110.d30.ui.editor;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.d30.R;

/**
 * Shows the page of a tapped ad banner (extra KEY_URL) in a WebView. The callers start it for a
 * result and go on when it closes.
 */
public class D30BannerWebViewActivity extends BaseActivity {

    public static final String KEY_URL = "KEY_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_banner_web_view);
        initToolBar();
        WebView webView = findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        String url = getIntent().getStringExtra(KEY_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
