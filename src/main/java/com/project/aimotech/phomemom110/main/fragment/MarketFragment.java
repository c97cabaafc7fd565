package com.project.aimotech.phomemom110.main.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.phomemom110.R;

import java.util.List;

public class MarketFragment extends Fragment {

    private WebView mWebView;
    private LinearLayout llTipContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives layout params from the parent without
        // adding the view twice.
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        mWebView = view.findViewById(R.id.webview);
        llTipContainer = view.findViewById(R.id.ll_tip_container);
        // Reloads the current URL; onPageStarted then hides the tip container again.
        view.findViewById(R.id.ll_refresh).setOnClickListener(v -> {
            mWebView.reload();
        });
        setWebView();
        mWebView.loadUrl("https://market.example");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, if the web view has history, it steps back one page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * 隐藏页面中的提示、角落广告和页脚
     */
    private void hideElements() {
        // The first javascript: URL defines hideElements in the page and the second calls it. If
        // an id is missing, getElementById returns null and the script stops at that line, so the
        // elements after it stay visible.
        mWebView.loadUrl("javascript:function hideElements() {" +
                "document.getElementById('fk-tipsLimitUv').style.display='none';" +
                "document.getElementById('mobiCornerAd').style.display='none';" +
                "document.getElementById('webFooter_v3').style.display='none';" +
                "}");
        mWebView.loadUrl("javascript:hideElements();");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        // No cache is used, so every load goes to the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.requestFocus();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, so each new page gets its elements hidden again.
                hideElements();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A new load hides the error tip, so a successful retry clears it.
                llTipContainer.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the tip; a failed image or script request does
                // not.
                if (request.isForMainFrame()) {
                    llTipContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //用于判断应该将给定的url加载到此WebView中，还是交给其他方法来处理（例如启动组件）。
                return isNeedToOpenThirdPartyApp(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return isNeedToOpenThirdPartyApp(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    private boolean isNeedToOpenThirdPartyApp(String url) {
        // A null or empty URL is left to the web view.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //判断url中的app类型（只考虑了淘宝、天猫）
            if (url.contains("s.click")) {
                //淘宝返利链接，直接在webview中加载
                return false;
            }
            // "tmall" is checked before "taobao", so a URL with both words takes this branch; a
            // URL with "s.click" has already returned false above, whatever else it contains.
            if (url.contains("tmall")) {
                if (!isPkgAvailable(getContext(), "com.tmall.wireless")) {
                    ToastUtil.toastCenter(LibraryKit.getContext(), "请先安装天猫客户端");
                    // The web view steps back and true is returned, so the page for the missing
                    // app is not loaded.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                    return true;
                }
            } else if (url.contains("taobao")) {
                if (!isPkgAvailable(getContext(), "com.taobao.taobao")) {
                    ToastUtil.toastCenter(LibraryKit.getContext(), "请先安装淘宝商城");
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                    return true;
                }
            }
            //将商城链接转换为app的打开格式
            fillIntentDataAndClassByUrl(intent, url);
            // NEW_TASK lets the external app open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    //将商城链接转换为app的打开格式
    private void fillIntentDataAndClassByUrl(Intent intent, String url) {
        if (url.contains("tmall")) {
            intent.setData(Uri.parse(url.replace("https://", "taobao://")));
        } else if (url.contains("taobao")) {
            intent.setData(Uri.parse(url.replace("https://", "taobao://")));
        }
    }

    //判断app是否安装
    public boolean isPkgAvailable(Context context, String pkg) {

        // Scans the installed-package list and compares each packageName exactly with pkg,
        // returning on the first match.
        List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0);

        if (paklist != null) {

            for (int i = 0; i < paklist.size(); i++) {

                PackageInfo pak = paklist.get(i);

                if (pak.packageName.equals(pkg))

                    return true;

            }

        }

        return false;

    }

}
