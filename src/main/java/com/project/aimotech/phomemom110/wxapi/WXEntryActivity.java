/*
 * Receives WeChat's answer to a login authorization request and turns it into a login. onCreate
 * registers the app with the WeChat API and passes the launching intent to handleIntent, which
 * calls back onResp on this activity. A successful SendAuth response carries a one-time code,
 * which getAccessToken exchanges over HTTP for an access token and an open id. Those are forwarded
 * to LoginActivity as extras. Every other outcome of onResp ends in finish(), closing the activity
 * without a login.
 */
package com.project.aimotech.phomemom110.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.project.aimotech.basiclib.util.OkHttpUtils;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.login.LoginActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调Activity
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * APP_ID both registers the API and goes into the token URL, while APP_SECRET is used only in
     * that URL.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private IWXAPI mWechatApi;

    private void registerToWeChat() {
        mWechatApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        mWechatApi.registerApp(APP_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerToWeChat();
        // Must follow registerToWeChat, since handleIntent runs on the mWechatApi created there;
        // it dispatches the intent to onReq or onResp.
        mWechatApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Denied, cancelled, unsupported and any unlisted error code all just close the activity;
        // only ERR_OK goes on.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
            case BaseResp.ErrCode.ERR_USER_CANCEL://被用户取消
            case BaseResp.ErrCode.ERR_UNSUPPORT://不支持
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK://用户同意授权
                // Only an authorization (SendAuth) response carries a code; other successful
                // response types close the activity.
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        //这个CODE由微信带过来
                        String code = ((SendAuth.Resp) resp).code;
                        getAccessToken(code);
                        break;
                    default:
                        finish();
                        break;
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 获取微信accessToken
     */
    private void getAccessToken(String code) {
        showLoading();
        String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                + "&secret=" + APP_SECRET
                + "&code=" + code
                + "&grant_type=authorization_code";
        // Both callbacks hide the loading view first. A response lacking access_token or openid,
        // such as an error body, makes getString throw JSONException, which closes the activity
        // without opening LoginActivity.
        OkHttpUtils.get(getAccessTokenUrl, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String accessToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");

                    startActivity(new Intent(WXEntryActivity.this, LoginActivity.class)
                            .putExtra("wechat_access_token", accessToken)
                            .putExtra("wechat_open_id", openId));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideLoading();
                e.printStackTrace();
                finish();
            }
        });
    }
}
