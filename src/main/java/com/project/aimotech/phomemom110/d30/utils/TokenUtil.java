/*
 * Treats a session as online when the shared interceptor token is neither null nor empty.
 */
package com.project.aimotech.phomemom110.d30.utils;

import android.text.TextUtils;

import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;

public class TokenUtil {
    public static boolean isOnline() {
        return !TextUtils.isEmpty(UniRequestInterceptor.token);
    }
}
