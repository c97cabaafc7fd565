/*
 * Runs GET requests on one shared OkHttp client and posts each outcome through a main-thread
 * handler, so a callback can touch views directly. Network errors, non-2xx codes and body read
 * errors all arrive as onFailure.
 */
package com.project.aimotech.basiclib.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP requests outside the app's backend. Callbacks run on the main thread.
 */
public class OkHttpUtils {
    /**
     * One client shares its connection pool and threads across all calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * GETs url; a 2xx answer gives its body text to onSuccess, anything else onFailure.
     */
    public static void get(String url, ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).get().build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HANDLER.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx code such as 404 becomes an IOException with the message "HTTP
                        // 404".
                        IOException e = new IOException("HTTP " + response.code());
                        HANDLER.post(() -> callback.onFailure(e));
                        return;
                    }
                    // The body is read on OkHttp's worker thread before posting, because the
                    // response is closed in finally and its body can be read only once.
                    String body = response.body() != null ? response.body().string() : "";
                    HANDLER.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    HANDLER.post(() -> callback.onFailure(e));
                } finally {
                    // Closing releases the connection whichever branch ran.
                    response.close();
                }
            }
        });
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }
}
