/*
 * Loads the saved user token and the show-market flag from the basic-info preferences file into
 * static fields.
 */
package com.project.aimotech.basiclib.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.Constant;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;

public class LocalProperty {
    /** 本地用户TOKEN */
    public static String token;
    public static boolean showMarket;

    public static void load() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences(
                Constant.SP_FILE_BASIC_INFO, Context.MODE_PRIVATE);
        // Empty string when no token has been stored.
        token = sp.getString(Constant.SP_KEY_USER_TOKEN,"");
        // requests and the signed-in checks read the token from UniRequestInterceptor
        UniRequestInterceptor.token = token;
        // Defaults to false when unset.
        showMarket = sp.getBoolean(Constant.SP_KEY_SHOW_MARKET,false);
    }
}
