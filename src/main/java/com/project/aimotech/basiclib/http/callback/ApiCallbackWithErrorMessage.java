package com.project.aimotech.basiclib.http.callback;

/**
 * As ApiCallback, with the server's message for a failed status.
 */
public interface ApiCallbackWithErrorMessage<T> {
    void onSuccess(T data);

    void onFailed(int code, String message);

    void onException(Throwable e);
}
