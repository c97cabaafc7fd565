package com.project.aimotech.phomemom110;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import android.widget.Toast;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.entity.LabelProperty;
import com.project.aimotech.basiclib.entity.TextProperty;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.phomemom110.db.AppDatabase;
import com.project.aimotech.phomemom110.main.MainActivity;
import com.project.aimotech.printer.PrinterKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import app.AppHost;
import host.PrinterHost;
import standin.backend.BackendServer;
import standin.printer.StandinPrinter;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the app has started from its manifest (QuinApplication), the backend
 * stand-in runs, and no state of an earlier test is left in static fields.
 */
public abstract class AppFixture {

    protected static final String PRINTER = "Q002_5A17";
    protected static final String PRINTER_MAC = "DC:0D:30:5A:17:01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected BackendServer backend;

    @Before
    public void startHost() throws Exception {
        AppHost.reset();
        AppHost.installProviders();
        backend = BackendServer.start(BackendServer.configuredPort());
        // the app's server is the stand-in, at the port it was given (backend.port)
        ServerRepository.HOST_MAIN = backend.baseUrl();
        // The database singleton and the printer state outlive a test in the same sandbox.
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((AppDatabase) db.get(null)).close();
        }
        db.set(null, null);
        AppDatabase.getInstance(AppHost.app());
        PrinterInfo.disconnected();
        // ARouter starts screens from the context of its first init, an earlier test's app
        Field router = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        router.setAccessible(true);
        router.set(null, AppHost.app());
    }

    @After
    public void stopHost() throws Exception {
        if (PrinterInfo.isConnect) {
            PrinterKit.disconnect();
            AppHost.until(() -> !PrinterInfo.isConnect);
        }
        PrinterKit.cancelScan();
        PrinterHost.clear();
        // the default properties live in static fields too: back to the defaults for later tests
        for (String defaults : new String[]{"TextProperty", "LabelProperty"}) {
            AppHost.app().getSharedPreferences(defaults, Context.MODE_PRIVATE).edit().clear().commit();
        }
        TextProperty.load();
        LabelProperty.getDafaultProperty();
        // and so does the language a test chose: the next test starts from the device's
        Field locale = LocaleUtil.class.getDeclaredField("mLocale");
        locale.setAccessible(true);
        locale.set(null, null);
    }

    protected static SharedPreferences sp() {
        return LibraryKit.getContext().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE);
    }

    /** Text of the last toast the app showed (ToastUtil's own view), or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(R.id.tv_text);
        return text.getText().toString();
    }

    protected static String str(int id) {
        return AppHost.app().getString(id);
    }

    /**
     * Signs in as a new account, as LoginActivity leaves it (token in memory and stored), and
     * returns the account (the stand-in keeps its accounts for the whole run).
     */
    protected String signIn() {
        String email = "user" + System.nanoTime() + "@example.com";
        String token = register(email, "secret1");
        UniRequestInterceptor.token = token;
        sp().edit().putString("userToken", token).putBoolean("hasShowAgreement", true).commit();
        return email;
    }

    /** The main screen after its start-up notices, with the model already chosen on an earlier run. */
    protected Activity openMain() {
        sp().edit().putBoolean("firstEnterMainActivity", false).commit();
        Activity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(AppHost.tap("closeView"));
        AppHost.settle();
        return main;
    }

    /** Runs a database call off the main thread, as Room requires, and returns its result. */
    protected static <T> T db(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } finally {
            executor.shutdown();
        }
    }

    /** Opens a row of the settings tab of the main screen by its title. */
    protected static Activity openSetting(Activity main, int title) {
        assertTrue(AppHost.tap("rb_setting"));
        assertTrue(AppHost.tapText(str(title)));
        return AppHost.follow(main);
    }

    /** Puts an M110 stand-in printer within reach. */
    protected StandinPrinter placePrinter() throws IOException {
        return PrinterHost.place(PRINTER, PRINTER_MAC, -50, folder.newFolder());
    }

    /** Registers an account on the stand-in through the app's API (e-mail type) and returns its token. */
    protected String register(String email, String password) {
        UserApi api = new UserApi();
        AtomicReference<Object> result = new AtomicReference<>();
        api.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, email, "US", "2", callback(result));
        assertTrue(AppHost.until(() -> result.get() != null));
        HashMap<String, Object> param = new HashMap<>();
        param.put("code", backend.lastCode(email));
        param.put("authType", 2);
        param.put("smsCode", "US");
        param.put("email", email);
        param.put("password", password);
        result.set(null);
        api.register(null, param, callback(result));
        assertTrue(AppHost.until(() -> result.get() != null));
        return ((UserToken) result.get()).getToken();
    }

    private static <T> ApiCallbackWithErrorMessage<T> callback(AtomicReference<Object> result) {
        return new ApiCallbackWithErrorMessage<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data == null ? "" : data);
            }

            @Override
            public void onFailed(int code, String message) {
                throw new AssertionError(code + " " + message);
            }

            @Override
            public void onException(Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
    }
}
