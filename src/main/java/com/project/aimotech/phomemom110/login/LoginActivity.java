/*
 * Runs the sign-in screen, with account/password entry plus WeChat and QQ authorization that feed
 * the same login request. Each path builds a parameter map and calls doLogin. On success, doLogin
 * stores the token and user JSON in the "basic_info_sp" preferences, sets the interceptor's static
 * token and restarts at a main screen chosen by the saved printer SN. A third-party login that
 * fails with an account-not-exist status is passed to BindAccountActivity. WeChat results are read
 * from intent extras in onCreate and onNewIntent, and QQ results come back through
 * onActivityResult into the shared BaseUiListener.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.Constant;
import com.project.aimotech.basiclib.http.StatusCode;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.util.EditTextFilterUtil;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.basicres.dialog.AgreementConfirmDialog;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

    /**
     * Extras a caller supplies: checkWechatLogin reads the WeChat pair, and EXTRA_FOR_LOGIN sets
     * the initial back-arrow visibility.
     */
    public static final String EXTRA_WECHAT_OPEN_ID = "wechat_open_id";
    public static final String EXTRA_WECHAT_ACCESS_TOKEN = "wechat_access_token";
    public static final String EXTRA_FOR_LOGIN = "for_login";

    private EditText mEtAccount;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private IWXAPI mWechatApi;
    private UserApi mUserApi;
    private Tencent mTencent;
    /**
     * The same instance goes to mTencent.login and to Tencent.onActivityResultData, so QQ results
     * reach this one onComplete handler.
     */
    private BaseUiListener listener = new BaseUiListener();
    private InputFilter[] filters;
    private ImageView ivBack;
    private Button mBtnSkipLogin;
    /**
     * Package-private so that AgreementSelectListener can write the agreement flag; it is assigned
     * in onCreate before any other use.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE);
        // Must be built before initViews, because the account and password fields install this
        // array.
        filters = new InputFilter[]{EditTextFilterUtil.getExcludeEnterFilter()};
        initViews();
        mUserApi = new UserApi();
        initWeChat();
        // Covers the case where the activity is first started with WeChat authorization extras.
        checkWechatLogin();
        // The dialog appears on every launch until its positive button stores hasShowAgreement as
        // true.
        if (!sp.getBoolean("hasShowAgreement", false)) {
            AgreementConfirmDialog agreementDialog = new AgreementConfirmDialog(this);
            agreementDialog.setSelectListener(new AgreementSelectListener(this, agreementDialog));
            agreementDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is required because checkWechatLogin reads getIntent();
        // without it the old extras would be checked again.
        setIntent(intent);
        checkWechatLogin();
    }

    private void checkWechatLogin() {
        // 检查是否有微信传过来的授权过的信息
        String accessToken = getIntent().getStringExtra(EXTRA_WECHAT_ACCESS_TOKEN);
        String openId = getIntent().getStringExtra(EXTRA_WECHAT_OPEN_ID);
        // If either value is null or empty, nothing happens.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)) {
            loginByThird(accessToken, openId, Constant.ACCOUNT_TYPE_WECHAT);
        }
    }

    private void initViews() {
        mEtAccount = findViewById(R.id.et_account);
        mEtAccount.addTextChangedListener(this);
        mEtAccount.setFilters(filters);
        mEtPassword = findViewById(R.id.et_password);
        mEtPassword.addTextChangedListener(this);
        mEtPassword.setFilters(filters);

        // 注册
        findViewById(R.id.tv_register).setOnClickListener(clickedView ->
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class)));

        // 忘记密码
        findViewById(R.id.tv_forget_password).setOnClickListener(clickedView ->
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class)));

        // 显示/隐藏密码
        CheckBox cbShowPassword = findViewById(R.id.cb_show_password);
        cbShowPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // 显示
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                // 隐藏
                mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // After the transformation method is swapped, the cursor is put back at the end of the
            // text.
            mEtPassword.setSelection(mEtPassword.getText().length());
        });

        findViewById(R.id.tv_wechat_login).setOnClickListener(clickedView -> {
            // Without the WeChat client installed, no request is sent and only a toast is shown.
            if (!mWechatApi.isWXAppInstalled()) {
                ToastUtil.toastCenter(LoginActivity.this, R.string.tip_un_install_client);
                return;
            }
            // checkWechatLogin handles a result only if it comes back to this activity as the
            // EXTRA_WECHAT_* extras.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_m110";
            mWechatApi.sendReq(req);
        });

        findViewById(R.id.tv_qq_login).setOnClickListener(clickedView -> {
            // The loading dialog stays up until onActivityResult receives the QQ request code, or
            // until the QQ client is found to be missing.
            showLoading();
            //通过应用ID获取
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            if (!mTencent.isQQInstalled(LoginActivity.this)) {
                hideLoading();
                ToastUtil.toastCenter(LoginActivity.this, R.string.tip_QQ_un_installed);
                return;
            }

            //点击执行登录方法，取得json数据
            mTencent.login(LoginActivity.this, "all", listener);
        });

        TextView tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement.setText(getAgreementSpannableString());
        // LinkMovementMethod is what lets the ClickableSpans in this text respond to taps.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        mBtnLogin = findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(clickedView -> {
            normalLogin();
            closeKeyboard();
        });

        ivBack = findViewById(R.id.iv_back);
        ivBack.setVisibility(getIntent().getBooleanExtra(EXTRA_FOR_LOGIN, false) ? View.VISIBLE : View.GONE);
        ivBack.setOnClickListener(view -> onBackPressed());

        mBtnSkipLogin = findViewById(R.id.btn_skip_login);
        mBtnSkipLogin.setVisibility(View.VISIBLE);
        mBtnSkipLogin.setOnClickListener(clickedView ->{
            // The "Q018" SN routes through ARouter to "/D30/MainActivity". Any other value,
            // including no saved SN, opens MainActivity. The login screen is finished in both
            // cases.
            if ("Q018".equals(sp.getString("selectedPrinterSN", ""))) {
                ARouter.getInstance().build("/D30/MainActivity").navigation();
            } else {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
            finish();
        });
        // Hides the third-party login row, so the WeChat and QQ buttons set up above are not
        // shown.
        findViewById(R.id.ll_login_platform).setVisibility(View.GONE);
        // This runs after the EXTRA_FOR_LOGIN check, so the back arrow ends up visible either way.
        ivBack.setVisibility(View.VISIBLE);

        TextView tvRegister = findViewById(R.id.tv_register);
        TextView tvForget = findViewById(R.id.tv_forget_password);
        ConstraintLayout.LayoutParams lp1 = (ConstraintLayout.LayoutParams) tvRegister
                .getLayoutParams();
        ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) tvForget
                .getLayoutParams();
        // Re-anchors the register and forgot-password links below the skip button. Changing the
        // params alone does not relayout; the setLayoutParams calls apply them.
        lp1.topToBottom = R.id.btn_skip_login;
        lp2.topToBottom = R.id.btn_skip_login;
        tvRegister.setLayoutParams(lp1);
        tvForget.setLayoutParams(lp2);
    }

    private SpannableString getAgreementSpannableString() {
        // Finds the user-agreement and privacy-policy texts inside the full agreement sentence and
        // makes each one a red, tappable link. Both texts must occur in the sentence, because
        // indexOf returns -1 otherwise and the span bounds would then be invalid.
        String language = LocaleUtil.getLocale().getLanguage();
        String agreement = getString(R.string.login_agreement);
        SpannableString spannableString = new SpannableString(agreement);
        String userAgreement = getString(R.string.user_agreement_text);
        String privacyPolicy = getString(R.string.privacy_agreement_text);

        // Except for German, Spanish and Portuguese, the link texts are lowercased before the
        // search, so they must appear lowercased in the sentence for other languages.
        if (!language.equals("de") && !language.equals("es") && !language.equals("pt")) {
            userAgreement = userAgreement.toLowerCase();
            privacyPolicy = privacyPolicy.toLowerCase();
        }

        int userAgreementStart = agreement.indexOf(userAgreement);
        int userAgreementEnd = userAgreementStart + userAgreement.length();
        int privacyPolicyStart = agreement.indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyStart + privacyPolicy.length();

        // For Chinese, German, Japanese and Korean, each range grows by one character on each
        // side. For example, a link found at index 10 with length 4 spans 10..14 and becomes
        // 9..15.
        if (language.equals("zh") || language.equals("de") || language.equals("ja") || language.equals("ko")) {
            userAgreementStart = userAgreementStart - 1;
            userAgreementEnd = userAgreementEnd + 1;
            privacyPolicyStart = privacyPolicyStart - 1;
            privacyPolicyEnd = privacyPolicyEnd + 1;
        }

        // These go to the same targets as AgreementSelectListener's link callbacks: type 101 for
        // the user agreement and 103 for the privacy policy.
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class)
                        .putExtra("type", 101));
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class)
                        .putExtra("type", 103));
            }
        };

        // Two color span objects are needed because attaching the same span object again would
        // move it rather than add a second range.
        ForegroundColorSpan userAgreementForegroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        spannableString.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userAgreementForegroundColorSpan1, userAgreementStart, userAgreementEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan userAgreementForegroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        spannableString.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userAgreementForegroundColorSpan2, privacyPolicyStart, privacyPolicyEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initWeChat() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 账号密码登陆
     */
    private void normalLogin() {
        HashMap<String, Object> requestParams = new HashMap<>();
        // authType 1 marks account/password login; both fields are sent as typed.
        requestParams.put("authType", 1);
        requestParams.put("account", mEtAccount.getText().toString());
        requestParams.put("password", mEtPassword.getText().toString());
        doLogin(requestParams, false);
    }

    /**
     * 微信、QQ登陆
     *
     * @param accessToken token
     * @param openId      openId
     * @param authType    3QQ登录，4微信登录
     */
    private void loginByThird(String accessToken, String openId, int authType) {
        HashMap<String, Object> requestParams = new HashMap<>();
        // authType comes from the Constant WeChat or QQ value. The third-party id is sent under
        // "uid", and onFailed reads it back under that key.
        requestParams.put("authType", authType);
        requestParams.put("accessToken", accessToken);
        requestParams.put("uid", openId);
        doLogin(requestParams, true);
    }

    /**
     * The loading dialog is handed to UserApi with the request. isThirdLogin only changes how a
     * failure is handled.
     */
    private void doLogin(final HashMap<String, Object> requestParams, boolean isThirdLogin) {
        mUserApi.login(getLoadingDialog(), requestParams, new ApiCallbackWithErrorMessage<UserToken>() {
            @Override
            public void onSuccess(UserToken result) {
                UniRequestInterceptor.token = result.getToken();
                // All writes go into one editor and are committed together by apply() below.
                SharedPreferences.Editor preferencesEditor = sp.edit();
                preferencesEditor.putString("userToken", result.getToken());
                preferencesEditor.putString("userInfoJson", new Gson().toJson(result.getUser()));
                String saveAccount = sp.getString("userAccount", "");
                // isNewUser is set to true only when an account is already saved under
                // "userAccount" and it equals the account field; otherwise the key is left
                // unchanged.
                if (!TextUtils.isEmpty(saveAccount)) {
                    if (saveAccount.equals(mEtAccount.getText().toString())) {
                        preferencesEditor.putBoolean("isNewUser", true);
                    }
                }
                preferencesEditor.apply();
                if ("Q018".equals(sp.getString("selectedPrinterSN", ""))) {
                    // NEW_TASK|CLEAR_TASK makes the main screen the root of a fresh task, dropping
                    // this screen and anything beneath it. The same SN check as the skip button
                    // picks the target.
                    ARouter.getInstance().build("/D30/MainActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
                } else {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                // 代表需要绑定用户
                if (code == StatusCode.STATUS_ACCOUNT_NOT_EXIST && isThirdLogin) {
                    // The values are read back from the map built in loginByThird, so the keys
                    // accessToken, uid and authType must match that method.
                    startActivity(new Intent(LoginActivity.this, BindAccountActivity.class)
                            .putExtra("access_token", requestParams.get("accessToken").toString())
                            .putExtra("open_id", requestParams.get("uid").toString())
                            .putExtra("bind_type", Integer.valueOf(requestParams.get("authType").toString()))
                    );
                } else {
                    ToastUtil.toastCenter(LoginActivity.this, R.string.login_password_error);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // Exceptions from the call end here with a toast, and the activity stays open for
                // another try.
                throwable.printStackTrace();
                ToastUtil.toastCenter(LoginActivity.this, R.string.network_anomaly);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Login is enabled only when both fields are non-empty. For example, account "a" with an
        // empty password keeps it disabled. Both fields share this watcher, so editing either one
        // re-checks both.
        if (TextUtils.isEmpty(mEtAccount.getText().toString())
                || TextUtils.isEmpty(mEtPassword.getText().toString())) {
            mBtnLogin.setEnabled(false);
        } else {
            mBtnLogin.setEnabled(true);
        }
    }

    /**
     * Receives QQ authorization results that Tencent.onActivityResultData delivers from
     * onActivityResult.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject and must hold "openid" and "access_token". If
            // either key is missing, the JSONException is only printed and no login happens.
            JSONObject jsonObject = (JSONObject) response;
            try {
                String openId = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");
                loginByThird(accessToken,openId,Constant.ACCOUNT_TYPE_QQ);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // The SDK's error message is shown to the user and logged with the activity's toString
            // as the tag.
            ToastUtil.toastCenter(LoginActivity.this, uiError.errorMessage);
            Log.d(LoginActivity.this.toString(), uiError.errorMessage);
        }

        /**
         * Cancelling does nothing here; onActivityResult has already hidden the loading dialog.
         */
        @Override
        public void onCancel() {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            // Hides the dialog opened by the QQ button before the data goes to the SDK, whatever
            // the outcome.
            hideLoading();
            Tencent.onActivityResultData(requestCode,resultCode,data,listener);
        }
        // The superclass still receives every result, including the QQ one.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
