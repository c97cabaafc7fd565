package com.project.aimotech.basiclib.http.callback;

/**
 * Result of a backend call, on the main thread: the data of a status 2000 answer, another
 * status, or a transport/parse error.
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFailed(int code);

    void onException(Throwable e);
}
