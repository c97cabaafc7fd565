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
        String area = areas.await().get(0).getSms().get(0).getCode();
        String phone = BackendCall.newPhone();
        BackendCall<String> free = new BackendCall<>();
        mApi.verifyAccountWithLoading(null, phone, area, "1", free);
        free.await();
        BackendCall<Integer> sent = new BackendCall<>();
        mApi.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, phone, area, "1", sent);
        sent.await();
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
        UniRequestInterceptor.token = token.getToken();
        BackendCall<UserInfo> info = new BackendCall<>();
        mApi.getUserInfoWithLoading(info);
        assertEquals(token.getUser().getId(), info.await().getId());
        assertEquals(phone, info.await().getMobile());

        BackendCall<Integer> resetSent = new BackendCall<>();
        mApi.sendCheckCodeWithLoading(null, UserApi.CHECK_CODE_TYPE_RESET_PASSWORD, phone, null, null, resetSent);
        resetSent.await();
        BackendCall<Object> reset = new BackendCall<>();
        mApi.resetPassword(phone, "second-secret", mServer.lastCode(phone), reset);
        reset.await();
        assertFalse(login(phone, "second-secret").await().getToken().isEmpty());
        assertNotEquals(2000, login(phone, "first-secret").awaitStatus());
    }

    @Test
    public void wrongPasswordCodeOrAccountAndMissingLoginGiveTheirStatuses() {
        String phone = BackendCall.signIn(mServer, "right-secret");
        UniRequestInterceptor.token = "";

        assertEquals(5025, login(phone, "wrong-secret").awaitStatus());
        assertEquals(5027, login(BackendCall.newPhone(), "right-secret").awaitStatus());
        BackendCall<Boolean> wrongCode = new BackendCall<>();
        mApi.verifyCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, phone, "CN", "1", "000000x", wrongCode);
        assertEquals(5026, wrongCode.awaitStatus());
        BackendCall<Object> wrongReset = new BackendCall<>();
        mApi.resetPassword(phone, "another-secret", "000000x", wrongReset);
        assertEquals(5026, wrongReset.awaitStatus());

        BackendCall<String> taken = new BackendCall<>();
        mApi.verifyAccountWithLoading(null, phone, "CN", "1", taken);
        assertEquals(5024, taken.awaitStatus());
        BackendCall<String> badPhone = new BackendCall<>();
        mApi.verifyAccountWithLoading(null, "12ab", "CN", "1", badPhone);
        assertEquals(5022, badPhone.awaitStatus());
        BackendCall<String> badEmail = new BackendCall<>();
        mApi.verifyAccountWithLoading(null, "someone.example.com", null, "2", badEmail);
        assertEquals(5046, badEmail.awaitStatus());

        String other = BackendCall.newPhone();
        BackendCall<Integer> first = new BackendCall<>();
        mApi.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, other, "CN", "1", first);
        first.await();
        BackendCall<Integer> again = new BackendCall<>();
        mApi.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, other, "CN", "1", again);
        assertEquals(5021, again.awaitStatus());

        BackendCall<UserInfo> signedOut = new BackendCall<>();
        mApi.getUserInfoWithLoading(signedOut);
        assertEquals(5002, signedOut.awaitStatus());
    }
}
