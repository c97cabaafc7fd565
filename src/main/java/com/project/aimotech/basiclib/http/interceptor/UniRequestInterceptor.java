package com.project.aimotech.basiclib.http.interceptor;

import android.text.TextUtils;

import com.project.aimotech.basiclib.util.LocaleUtil;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds what every backend request carries: the signed-in user's token (header "token") and the
 * app's language (header "lang", e.g. "en-US").
 */
public class UniRequestInterceptor implements Interceptor {
    /**
     * The signed-in user's token; empty or null when signed out. Set at start from the stored
     * token (LocalProperty.load), at sign-in and cleared at sign-out.
     */
    public static String token = "";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String current = token;
        if (!TextUtils.isEmpty(current)) {
            builder.header("token", current);
        }
        Locale locale = LocaleUtil.getLocale();
        builder.header("lang", locale.getLanguage() + "-" + locale.getCountry());
        return chain.proceed(builder.build());
    }
}
