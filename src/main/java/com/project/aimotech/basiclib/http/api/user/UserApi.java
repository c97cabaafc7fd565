/*
 * Wraps the account endpoints of UserService so callers pass plain arguments and a callback. Each
 * method builds the Retrofit call, mostly adding the static PrinterInfo.serial as the sn query,
 * and hands the Observable to RetrofitKit. It uses subscribe or subscribeWithErrorMsg, or
 * subscribeWithLoading when a Dialog is given. Bodies for the printer upload, login, register and
 * password reset are form-encoded by getRequestBody from a key/value map. The service is built
 * once in the constructor and reused for every call on that object.
 */
package com.project.aimotech.basiclib.http.api.user;

import android.app.Dialog;

import com.project.aimotech.basiclib.http.Field;
import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.user.dto.AreaResult;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.callback.ApiCallback;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.printer.PrinterInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UserApi {
    public static int CHECK_CODE_TYPE_REGISTER = 1;
    public static int CHECK_CODE_TYPE_RESET_PASSWORD = 2;
    public static int CHECK_CODE_TYPE_LOGIN = 3;

    private UserService mService;

    public UserApi() {
        // Binds the service to the main host; every request from this instance goes to that base
        // URL.
        mService = RetrofitKit.getService(ServerRepository.HOST_MAIN, UserService.class);
    }

    /**
     * Reads the static PrinterInfo fields at call time, so the values sent are whatever printer
     * state is current then. Its callback takes only a result, with no error message.
     */
    public void uploadUserInfo(ApiCallback<String> callback){
        HashMap<String,Object> map=new HashMap<>();
        // A HashMap keeps no key order, so the order of the four pairs in the body can vary
        // between runs.
        map.put("mac", PrinterInfo.mac);
        map.put("sn", PrinterInfo.serial);
        map.put(Field.ISCONNECT, PrinterInfo.isConnect);
        map.put("firmwareVersion", PrinterInfo.version);
        RetrofitKit.subscribe( mService.uploadUserInfo(getRequestBody(map)),callback);
    }

    /**
     * 邮箱/手机登录
     */
    public void login(Dialog dialog, HashMap<String,Object> map, ApiCallbackWithErrorMessage<UserToken> callbackWithErrorMessage) {
        // The caller's map is form-encoded unchanged, so it must already hold the field names the
        // server expects.
        RetrofitKit.subscribeWithLoading(dialog,mService.login(getRequestBody(map), PrinterInfo.serial), callbackWithErrorMessage);
    }


    /**
     * 邮箱/手机注册
     */
    public void register(Dialog dialog,HashMap<String,Object> map, ApiCallbackWithErrorMessage<UserToken> callbackWithErrorMessage) {
        RetrofitKit.subscribeWithLoading(dialog,mService.register(getRequestBody(map),  PrinterInfo.serial), callbackWithErrorMessage);
    }

    /**
     * 获取验证码
     */
    public void sendCheckCode(int scenes, String account, String code, String authType,
                              ApiCallbackWithErrorMessage<Integer> callbackWithErrorMessage) {
        // Sends the same request as sendCheckCodeWithLoading, but without a progress dialog.
        RetrofitKit.subscribeWithErrorMsg(mService.sendCheckCode(scenes, account, code, authType,
                PrinterInfo.serial), callbackWithErrorMessage);
    }


    /**
     * 获取验证码
     */
    public void sendCheckCodeWithLoading(Dialog dialog,int scenes, String account, String code, String authType,
                        ApiCallbackWithErrorMessage<Integer> callbackWithErrorMessage) {
        RetrofitKit.subscribeWithLoading( dialog,mService.sendCheckCode(scenes, account, code, authType,
                PrinterInfo.serial), callbackWithErrorMessage);
    }


    /**
     * 核对验证码是否正确
     */
    public void verifyCheckCode(int scenes, String account, String code, String authType, String smsCode,
                                ApiCallbackWithErrorMessage<Boolean> callbackWithErrorMessage) {
        // account comes before scenes here to match the UserService signature, although this
        // method takes scenes first.
        RetrofitKit.subscribeWithErrorMsg(mService.verifyCheckCode(account, scenes, code, authType, smsCode,
                PrinterInfo.serial), callbackWithErrorMessage);

    }

    /**
     * 核对验证码是否正确
     */
    public void verifyCheckCodeWithLoading(Dialog dialog,int scenes, String account, String code, String authType, String smsCode,
                        ApiCallbackWithErrorMessage<Boolean> callbackWithErrorMessage) {
        RetrofitKit.subscribeWithLoading(dialog,mService.verifyCheckCode(account, scenes, code, authType, smsCode, PrinterInfo.serial), callbackWithErrorMessage);
    }


    /**
     * 核对用户是否已经注册了服务
     */
    public void verifyAccountWithLoading(Dialog dialog,String account, String code, String authType,
                        ApiCallbackWithErrorMessage<String> callbackWithErrorMessage) {
        RetrofitKit.subscribeWithLoading(dialog, mService.verifyAccount(account, code, authType, PrinterInfo.serial),
                callbackWithErrorMessage);
    }

    /**
     * 获取国家与地区列表
     */
    public void getCountryAndRegionWithLoading(Dialog dialog,ApiCallbackWithErrorMessage<List<AreaResult>> callbackWithErrorMessage) {
        RetrofitKit.subscribeWithLoading(dialog ,mService.getCountryAndRegion(PrinterInfo.serial), callbackWithErrorMessage);
    }

    /**
     * 重置密码
     */
    public void resetPassword(String account, String password, String code,
                              ApiCallbackWithErrorMessage<Object> callbackWithErrorMessage) {
        // Builds the three form fields here, so callers pass plain strings instead of a map.
        HashMap<String,Object> map=new HashMap<>();
        map.put("account",account);
        map.put("password",password);
        map.put("code",code);
        RetrofitKit.subscribeWithErrorMsg(mService.resetPassword(getRequestBody(map), PrinterInfo.serial)
                , callbackWithErrorMessage);
    }

    /**
     * 重置密码
     */
    public void resetPasswordWithLoading(Dialog dialog,String account, String password, String code,
                        ApiCallbackWithErrorMessage<Object> callbackWithErrorMessage) {
        HashMap<String,Object> map=new HashMap<>();
        map.put("account",account);
        map.put("password",password);
        map.put("code",code);
        RetrofitKit.subscribeWithLoading(dialog,mService.resetPassword(getRequestBody(map), PrinterInfo.serial)
                , callbackWithErrorMessage);
    }

    /**
     * 用户信息
     */
    public void getUserInfo(ApiCallbackWithErrorMessage<UserInfo> callbackWithErrorMessage) {
        // No dialog is used and no sn is sent.
        RetrofitKit.subscribeWithErrorMsg( mService.getUserInfo(), callbackWithErrorMessage);
    }


    /**
     * 退出登录
     */
    public void logOut(ApiCallbackWithErrorMessage<String> callbackWithErrorMessage) {
        // Only the serial is sent; the session to end is not named in any argument.
        RetrofitKit.subscribeWithErrorMsg(mService.logOut(PrinterInfo.serial), callbackWithErrorMessage);
    }

    /**
     * Joins each pair as key=value with '&', encoding values but not keys. Example: account "a&b"
     * and code "1 2" give "account=a%26b&code=1+2", in whatever order the map yields.
     */
    private RequestBody getRequestBody(HashMap<String,Object> map) {
        StringBuffer buffer=new StringBuffer();
        // A null or empty map yields an empty body instead of an exception.
        if (map!=null && map.size()>0){
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                // String.valueOf turns a null value into the text "null", which is then sent
                // as-is.
                Object value = entry.getValue();
                // values are form-encoded so that '&', '=' and '+' survive the transfer
                try {
                    buffer.append(key).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run.
                    throw new IllegalStateException(e);
                }
            }
        }
        // Drops the trailing '&' left by the loop; an empty buffer stays "".
        String requestString = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")
                , requestString);
    }
}
