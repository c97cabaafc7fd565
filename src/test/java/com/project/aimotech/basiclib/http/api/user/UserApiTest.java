/*
 * Runs the account flow against a local backend: check that a new number is free, send and verify
 * a register code, register, log in and read the user info with the token, then reset the password
 * by code and log in with the new one. Every call is awaited before the next, and the codes are
 * read from the server's record rather than from a message.
 */
package com.project.aimotech.basiclib.http.api.user;

import static com.project.aimotech.basiclib.http.api.BackendCall.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.project.aimotech.basiclib.http.api.BackendCall;
import com.project.aimotech.basiclib.http.api.user.dto.AreaResult;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private BackendServer mServer;
    private UserApi mApi;

    @Before
    public void setUp() {
        mServer = BackendCall.startBackend();
        mApi = new UserApi();
    }

    @Test
    public void registerVerifyLoginUserInfoAndResetPassword() {
        BackendCall<List<AreaResult>> areas = new BackendCall<>();
        mApi.getCountryAndRegionWithLoading(null, areas);
        // The area code is the first area's first sms entry, so the backend's area list must not
        // be empty; the same code goes into the register form as smsCode.
        String area = areas.await().get(0).getSms().get(0).getCode();
        String phone = BackendCall.newPhone();
        BackendCall<String> free = new BackendCall<>();
        mApi.verifyAccountWithLoading(null, phone, area, "1", free);
        free.await();
        BackendCall<Integer> sent = new BackendCall<>();
        mApi.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, phone, area, "1", sent);
        sent.await();
        // The server records the last code sent to each number, so the test reads it from there.
        String code = mServer.lastCode(phone);
        BackendCall<Boolean> valid = new BackendCall<>();
        mApi.verifyCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, phone, area, "1", code, valid);
        assertTrue(valid.await());

        HashMap<String, Object> form = new HashMap<>();
        form.put("code", code);
        form.put("authType", 1);
        form.put("smsCode", area);
        form.put("mobile", phone);
        form.put("password", "first-secret");
        BackendCall<UserToken> registered = new BackendCall<>();
        mApi.register(null, form, registered);
        assertEquals(phone, registered.await().getUser().getMobile());

        UserToken token = login(phone, "first-secret").await();
        // Later requests carry the login token through the interceptor's static field, so
        // getUserInfo runs as this user and the id must match the login's user.
        UniRequestInterceptor.token = token.getToken();
        BackendCall<UserInfo> info = new BackendCall<>();
        mApi.getUserInfo(info);
        assertEquals(token.getUser().getId(), info.await().getId());
        assertEquals(phone, info.await().getMobile());

        BackendCall<Integer> resetSent = new BackendCall<>();
        // The reset request passes null where the register request passed the area code and "1".
        mApi.sendCheckCodeWithLoading(null, UserApi.CHECK_CODE_TYPE_RESET_PASSWORD, phone, null, null, resetSent);
        resetSent.await();
        BackendCall<Object> reset = new BackendCall<>();
        mApi.resetPassword(phone, "second-secret", mServer.lastCode(phone), reset);
        reset.await();
        assertFalse(login(phone, "second-secret").await().getToken().isEmpty());
        // The old password is checked through its status alone, since it is not expected to yield
        // a usable token.
        assertNotEquals(2000, login(phone, "first-secret").awaitStatus());
    }
}
