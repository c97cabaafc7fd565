/*
 * Holds process-wide library state: the Context given to init, which the preference-backed
 * property classes read through getContext(), and an update-check flag that callers set and read.
 */
package com.project.aimotech.basiclib;

import android.content.Context;

import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;

public class LibraryKit {
    private static Context mContext;
    private static boolean mIsCheckUpdate;

    /**
     * Must run before any getContext() caller, because mContext stays null until then; a null
     * tokenClass leaves RetrofitKit without a token interceptor.
     */
    public static void init(Context context, Class tokenClass) {
        mContext = context;
        ServerRepository.init(context);
        RetrofitKit.init(tokenClass);
    }

    public static boolean isCheckUpdate() {
        return mIsCheckUpdate;
    }

    public static void setIsUpdate(boolean isUpdate) {
        mIsCheckUpdate = isUpdate;
    }

    public static Context getContext() {
        return mContext;
    }
}
