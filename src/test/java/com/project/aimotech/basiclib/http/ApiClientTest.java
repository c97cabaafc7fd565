/*
 * Runs the real API classes against an in-process HTTP server, to check how the client routes
 * answers to callbacks and which token it sends. Each test puts the JSON body for a path into
 * answers. The handler records the token header it received in tokens, so assertions can read
 * both. setUp saves a token in preferences before LibraryKit.init, then points
 * ServerRepository.HOST_MAIN at the server. await drives the main looper until a callback fills
 * the one-slot result array.
 */
package com.project.aimotech.basiclib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.LocalProperty;
import com.project.aimotech.basiclib.http.api.resource.ResourceApi;
import com.project.aimotech.basiclib.http.api.resource.dto.App;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.AreaResult;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend client as the app starts it (stored token, LibraryKit.init with the sign-in class)
 * against a small loopback server. init must pick the contract address (server_list entry 2);
 * the test server then listens on a free port so that it never meets a backend already running
 * on 18320.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * An empty activity whose class is handed to LibraryKit.init as the sign-in screen, so the
     * expired-token test can check that it was started.
     */
    public static class SignIn extends Activity {
    }

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose any free port; the real port is read back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String token = exchange.getRequestHeaders().getFirst("token");
            // A missing header is stored as an empty string, because ConcurrentHashMap refuses
            // null values.
            tokens.put(path, token == null ? "" : token);
            // The HTTP status is always 200. Success or failure is carried in the JSON status
            // field, and any path without a prepared answer gets 4004.
            byte[] body = answers.getOrDefault(path, "{\"status\":4004,\"msg\":\"no such path\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is saved before init reads the preferences.
        app.getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE).edit()
                .putString("userToken", "tok-1").commit();
        LibraryKit.init(app, SignIn.class);
        LocalProperty.load();
        // Confirms which address init chose before it is replaced with the test server's.
        assertEquals("http://127.0.0.1:18320/", ServerRepository.HOST_MAIN);
        ServerRepository.HOST_MAIN = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // The null check covers the test that already stopped the server and cleared the field.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper until the callback has been called. */
    private static void await(Object[] result) throws InterruptedException {
        // Robolectric runs main-looper work only when the looper is idled. Each pass runs the
        // pending callbacks, then sleeps 5 ms so the network thread can answer. After 10 s the
        // loop stops and the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no callback", result[0]);
    }

    /**
     * Stores the data on success, "code message" as one string on failure, and the throwable on
     * exception, so the single slot tells the three outcomes apart.
     */
    private static <T> ApiCallbackWithErrorMessage<T> withMessage(Object[] result) {
        return new ApiCallbackWithErrorMessage<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = code + " " + message;
            }

            @Override
            public void onException(Throwable e) {
                result[0] = e;
            }
        };
    }

    /**
     * Works like withMessage, except that a failure stores the bare Integer code.
     */
    private static <T> ApiCallback<T> plain(Object[] result) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onFailed(int code) {
                result[0] = code;
            }

            @Override
            public void onException(Throwable e) {
                result[0] = e;
            }
        };
    }

    @Test
    public void answersReachTheirCallbacksWithTheStoredToken() throws Exception {
        answers.put("/verify/smsarea", "{\"status\":2000,\"msg\":\"ok\",\"data\":[{\"prefix\":\"A\","
                + "\"sms\":[{\"prefix\":\"A\",\"country\":\"Austria\",\"areaCode\":\"43\",\"code\":\"AT\"}]}]}");
        Object[] areas = new Object[1];
        // A status 2000 answer must reach onSuccess, with the data array parsed into AreaResult
        // objects and their nested sms lists.
        new UserApi().getCountryAndRegionWithLoading(null, ApiClientTest.<List<AreaResult>>withMessage(areas));
        await(areas);
        @SuppressWarnings("unchecked")
        List<AreaResult> data = (List<AreaResult>) areas[0];
        assertEquals("Austria", data.get(0).getSms().get(0).getCountry());
        // The token header must be the value saved to preferences in setUp.
        assertEquals("tok-1", tokens.get("/verify/smsarea"));

        answers.put("/api/user/appInfo", "{\"status\":5020,\"msg\":\"busy\"}");
        Object[] app = new Object[1];
        new ResourceApi().getAppInfo(ApiClientTest.<App>plain(app));
        await(app);
        // A non-2000 status such as 5020 must reach onFailed, with that code boxed as an Integer.
        assertEquals(5020, app[0]);

        // With the server stopped the connection is refused, and that must arrive through
        // onException as an IOException.
        server.stop(0);
        server = null;
        Object[] refused = new Object[1];
        new ResourceApi().getAppInfo(ApiClientTest.<App>plain(refused));
        await(refused);
        assertTrue(String.valueOf(refused[0]), refused[0] instanceof java.io.IOException);
    }

    @Test
    public void anExpiredTokenClearsItAndOpensSignIn() throws Exception {
        answers.put("/security/info", "{\"status\":5002,\"msg\":\"expired\"}");
        Object[] info = new Object[1];
        new UserApi().getUserInfo(ApiClientTest.<UserInfo>withMessage(info));
        await(info);
        // Status 5002 reaches onFailed like any other failure. The client must also clear the
        // token in memory and in preferences, then start the sign-in class.
        assertEquals("5002 expired", info[0]);
        assertEquals("", UniRequestInterceptor.token);
        assertEquals("", app.getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE).getString("userToken", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), started.getComponent().getClassName());
        // The new-task flag is what Android requires when an activity is started from outside an
        // activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
