/*
 * Builds Retrofit services and runs their RxJava calls. getService creates a new OkHttpClient for
 * each service, with UniRequestInterceptor first and then the TokenInterceptor if init was given a
 * token class. It adds a Gson converter and an RxJava2 call adapter. The subscribe helpers run the
 * request on the io scheduler and deliver results on the Android main thread: status 2000 calls
 * onSuccess, any other status calls onFailed, and errors call onException. The loading variants
 * show a dialog before subscribing and dismiss it on every outcome.
 */
package com.project.aimotech.basiclib.http;

import android.app.Dialog;
import android.util.Log;

import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.dto.ResultDto;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;
import com.project.aimotech.basiclib.http.interceptor.TokenInterceptor;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitKit {
    /**
     * In milliseconds; only the connect timeout is set, so read and write timeouts keep OkHttp's
     * defaults.
     */
    private static final int TIMEOUT_CONNECT = 15000;

    /**
     * Null until init receives a non-null class; getService reads it at call time, so clients
     * built before init lack it.
     */
    private static Interceptor mTokenInterceptor;

    public static void init(Class tokenClass) {
        if (tokenClass != null) {
            mTokenInterceptor = new TokenInterceptor(tokenClass);
        }
    }

    /**
     * Each call builds a new OkHttpClient, with its own connection pool, and a new Retrofit
     * instance.
     */
    public static <T> T getService(String baseUrl, Class<T> serviceClass) {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors in the order they are added, so
        // UniRequestInterceptor sees each request before TokenInterceptor.
        httpBuilder.addInterceptor(new UniRequestInterceptor());
        if (mTokenInterceptor != null) {
            httpBuilder.addInterceptor(mTokenInterceptor);
        }
        httpBuilder.connectTimeout(TIMEOUT_CONNECT, TimeUnit.MILLISECONDS);
        OkHttpClient okHttpClient = httpBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)//主机地址
                .addConverterFactory(GsonConverterFactory.create())//设置数据解析器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//RxJava
                .client(okHttpClient)
                .build();
        return retrofit.create(serviceClass);
    }

    public static <T> void subscribe(Observable<ResultDto<T>> observable,
                                     ApiCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDto -> {
                    if (callback != null) {
                        // 2000 is the only success status. For example, a body with status 5002
                        // reaches onFailed(5002), and its data is not passed on.
                        if (resultDto.getStatus() != 2000) {
                            callback.onFailed(resultDto.getStatus());
                        } else {
                            callback.onSuccess(resultDto.getData());
                        }
                    }
                }, throwable -> {
                    // With a null callback the error is dropped here; it is still consumed, so it
                    // does not reach RxJava's global error handler.
                    if (throwable != null && callback != null) {
                        callback.onException(throwable);
                    }
                });
    }

    public static <T> void subscribePager(Observable<ResultPagerDto<T>> observable,
                                          ApiCallback<ResultPagerDto<T>> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDto -> {
                    if (callback != null) {
                        if (resultDto.getStatus() != 2000) {
                            callback.onFailed(resultDto.getStatus());
                        } else {
                            // The pager variants hand the whole ResultPagerDto to onSuccess
                            // instead of unwrapping getData() as subscribe does.
                            callback.onSuccess(resultDto);
                        }
                    }
                }, throwable -> {
                    // String.valueOf turns a null message into "null", so Log.e always gets a
                    // string.
                    Log.e("RetrofitKit", String.valueOf(throwable.getMessage()));
                    if (callback != null) {
                        callback.onException(throwable);
                    }
                });
    }

    public static <T> void subscribePagerWithLoading(Dialog dialog, Observable<ResultPagerDto<T>> observable,
                                                     ApiCallback<ResultPagerDto<T>> callback) {
        // The dialog is shown on the calling thread before the request starts, so callers must be
        // on the main thread.
        if (dialog != null) {
            dialog.show();
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDto -> {
                    // Dismissed before the callback runs in both branches, so a dialog the
                    // callback opens is not closed by this dismiss.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (callback != null) {
                        if (resultDto.getStatus() != 2000) {
                            callback.onFailed(resultDto.getStatus());
                        } else {
                            callback.onSuccess(resultDto);
                        }
                    }
                }, throwable -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Log.e("RetrofitKit", String.valueOf(throwable.getMessage()));
                    if (callback != null) {
                        callback.onException(throwable);
                    }
                });
    }

    /**
     * Same flow as subscribe, except that onFailed also receives the server's message from
     * getMsg().
     */
    public static <T> void subscribeWithErrorMsg(Observable<ResultDto<T>> observable,
                                                 ApiCallbackWithErrorMessage<T> message) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDto -> {
                    if (message != null) {
                        if (resultDto.getStatus() != 2000) {
                            message.onFailed(resultDto.getStatus(), resultDto.getMsg());
                        } else {
                            message.onSuccess(resultDto.getData());
                        }
                    }
                }, throwable -> {
                    if (throwable != null && message != null) {
                        message.onException(throwable);
                    }
                });
    }

    public static <T> void subscribeWithLoading(Dialog dialog, Observable<ResultDto<T>> observable,
                                                ApiCallbackWithErrorMessage<T> message) {
        // Combines the dialog handling of subscribePagerWithLoading with the message-carrying
        // callbacks of subscribeWithErrorMsg.
        if (dialog != null) {
            dialog.show();
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultDto -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (message != null) {
                        if (resultDto.getStatus() != 2000) {
                            message.onFailed(resultDto.getStatus(), resultDto.getMsg());
                        } else {
                            message.onSuccess(resultDto.getData());
                        }
                    }
                }, throwable -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (throwable != null && message != null) {
                        message.onException(throwable);
                    }
                });
    }
}
