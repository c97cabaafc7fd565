/*
 * A `WebView` whose every constructor replaces the caller's context with one created through
 * `createConfigurationContext` with an empty `Configuration`, before handing it to the superclass.
 * The helper is static because it must run inside the `super(...)` argument, before the instance
 * exists.
 */
package com.project.aimotech.basicres.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 使用以空配置创建的 Context 来构造的 WebView
 *
 * 用法：直接把原来WebView标签换成LollipopFixedWebView标签即可
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Returns a separate Context derived from the caller's, built with a freshly constructed
     * `Configuration` as the override; every constructor above funnels through here.
     */
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

}
