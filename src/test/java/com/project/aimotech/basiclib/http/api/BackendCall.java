/*
 * Lets API tests wait for backend calls in a straight line. A BackendCall implements both callback
 * interfaces, records whichever callback arrives, and its await methods run the main looper until
 * one has. The static helpers start BackendServer and the library signed out. They can then
 * register and sign in a fresh phone account, so each test works as its own user with its own
 * token.
 */
package com.project.aimotech.basiclib.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.printer.PrinterInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.backend.BackendServer;

/** One API call's outcome, awaited while the main looper runs the callback. */
public class BackendCall<T> implements ApiCallback<T>, ApiCallbackWithErrorMessage<T> {
    /**
     * Marked volatile because the polling loop reads it again and again while the callbacks set
     * it.
     */
    private volatile boolean mDone;
    private T mData;
    /**
     * Starts at 2000, so a success, which never sets it, reads as status 2000.
     */
    private int mStatus = 2000;
    private Throwable mError;

    @Override
    public void onSuccess(T data) {
        mData = data;
        mDone = true;
    }

    @Override
    public void onFailed(int code) {
        mStatus = code;
        mDone = true;
    }

    @Override
    public void onFailed(int code, String message) {
        // The message is dropped; only the code is kept.
        onFailed(code);
    }

    @Override
    public void onException(Throwable e) {
        mError = e;
        mDone = true;
    }

    /** The data of a status 2000 answer. */
    public T await() {
        // A failure status or an exception therefore fails the test here, instead of handing back
        // null data.
        assertEquals(2000, awaitStatus());
        return mData;
    }

    /**
     * Waits up to 10 s, idling the main looper so that posted callbacks run. An exception is
     * rethrown as an AssertionError. Otherwise the recorded status is returned, which lets a test
     * check for an expected failure code.
     */
    public int awaitStatus() {
        long end = System.currentTimeMillis() + 10000;
        while (!mDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer from the backend", mDone);
        if (mError != null) {
            throw new AssertionError(mError);
        }
        return mStatus;
    }

    /** Starts the backend stand-in and the library as the app does, signed out. */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start(BackendServer.configuredPort());
        LibraryKit.init(RuntimeEnvironment.getApplication(), Activity.class);
        // the app's server is the stand-in, at the port it was given (backend.port)
        ServerRepository.HOST_MAIN = server.baseUrl();
        UniRequestInterceptor.token = "";
        PrinterInfo.serial = "M002";
        return server;
    }

    public static String newPhone() {
        // Adds the low 30 bits of nanoTime to 13000000000. That gives an 11-digit number between
        // 13000000000 and 14073741823, which varies from call to call.
        return String.valueOf(13000000000L + (System.nanoTime() & 0x3fffffffL));
    }

    /** Registers a new phone account with its verification code and signs it in. */
    public static String signIn(BackendServer server, String password) {
        String phone = newPhone();
        UserApi api = new UserApi();
        BackendCall<Integer> sent = new BackendCall<>();
        api.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, phone, "CN", "1", sent);
        sent.await();
        HashMap<String, Object> form = new HashMap<>();
        // The verification code is read from the server rather than from an SMS. sendCheckCode
        // must have succeeded first.
        form.put("code", server.lastCode(phone));
        form.put("authType", 1);
        form.put("smsCode", "CN");
        form.put("mobile", phone);
        form.put("password", password);
        BackendCall<UserToken> registered = new BackendCall<>();
        api.register(null, form, registered);
        registered.await();
        // The login token becomes the interceptor's token, so the test's later calls run signed in
        // as this account.
        UniRequestInterceptor.token = login(phone, password).await().getToken();
        return phone;
    }

    /**
     * Returns without waiting, so callers can either await a token or use awaitStatus for an
     * expected failure.
     */
    public static BackendCall<UserToken> login(String account, String password) {
        HashMap<String, Object> form = new HashMap<>();
        form.put("authType", 1);
        form.put("account", account);
        form.put("password", password);
        BackendCall<UserToken> call = new BackendCall<>();
        new UserApi().login(null, form, call);
        return call;
    }
}
