package com.project.aimotech.basiclib.http.interceptor;

import android.content.Context;
import android.content.Intent;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.Constant;
import com.project.aimotech.basiclib.http.StatusCode;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Watches the backend's answers for a status saying the token is no longer valid. Then the
 * stored token is cleared and the sign-in screen (the class LibraryKit.init was given) opens as
 * a new task. The answer itself still reaches the caller.
 */
public class TokenInterceptor implements Interceptor {
    private final Class mTokenClass;

    public TokenInterceptor(Class tokenClass) {
        mTokenClass = tokenClass;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.body() != null && isTokenInvalid(readStatus(response))) {
            UniRequestInterceptor.token = "";
            Context context = LibraryKit.getContext();
            if (context != null) {
                context.getSharedPreferences(Constant.SP_FILE_BASIC_INFO, Context.MODE_PRIVATE)
                        .edit().putString(Constant.SP_KEY_USER_TOKEN, "").apply();
                Intent intent = new Intent(context, mTokenClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }
        return response;
    }

    private static int readStatus(Response response) {
        try {
            return new JSONObject(response.peekBody(64 * 1024).string()).optInt("status");
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isTokenInvalid(int status) {
        return status == StatusCode.STATUS_LOGIN_EXPIRED
                || status == StatusCode.STATUS_TOKEN_PARSE_ERROR
                || status == StatusCode.STATUS_TOKEN_EXPIRED
                || status == StatusCode.STATUS_TOKEN_MISS_MATCH
                || status == StatusCode.STATUS_TOKEN_ERROR;
    }
}
