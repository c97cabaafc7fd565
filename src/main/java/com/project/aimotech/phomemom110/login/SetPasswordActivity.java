/*
 * Collects a new password of at least six characters and submits it either as a password reset or
 * as a new registration. The auth-type extra decides which: the default of zero resets, and any
 * other value registers. onCreate reads the check code, account and area code from intent extras
 * once. After either request succeeds, LoginActivity starts in a cleared task and this activity
 * finishes; registration first saves the account and the returned user to shared preferences.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.Constant;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.R;

import java.util.HashMap;

/**
 * 为账户设置密码
 * 用于注册流程和重置密码流程
 */
public class SetPasswordActivity extends BaseActivity {

    /**
     * Value used when no auth type is supplied; it sends the confirm button down the reset path.
     */
    private final int NON_SPECIFI_TYPE=0;//非指定类型
    public static final String EXTRA_ACCOUNT_NUMBER = "account_number";//账户
    public static final String EXTRA_AUTH_TYPE = "auth_type";//是否指定验证类型
    public static final String EXTRA_CHECK_CODE = "check_code" ;//验证码
    public static final String EXTRA_AREA_CODE = "area_code";// 区域码

    private EditText etPassword;

    private String checkCode="";
    private int authType=NON_SPECIFI_TYPE;
    private String accountNumber="";
    /**
     * These defaults are overwritten in onCreate. When an extra is missing, getStringExtra returns
     * null and that null replaces the default.
     */
    private String areaCode="ZH";
    private UserApi mUserApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        mUserApi=new UserApi();
        checkCode=getIntent().getStringExtra(EXTRA_CHECK_CODE);
        authType=getIntent().getIntExtra(EXTRA_AUTH_TYPE,NON_SPECIFI_TYPE);
        accountNumber=getIntent().getStringExtra(EXTRA_ACCOUNT_NUMBER);
        areaCode=getIntent().getStringExtra(EXTRA_AREA_CODE);
        initToolBar();
        initViews();
    }

    private void initViews() {
        mTvTitle.setText(R.string.set_password);
        etPassword=findViewById(R.id.et_password);
        Button btnConfirm=findViewById(R.id.btn_confirm);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables confirm from six characters up: five stays disabled and six enables it.
                btnConfirm.setEnabled(s!=null&&s.length()>=6);
            }
        });


        btnConfirm.setOnClickListener(view -> {
            // Only the default type resets. Every other auth type, including values other than
            // phone or email, registers.
            if(authType==NON_SPECIFI_TYPE) {
                resetPassword();
            } else {
                doRegister();
            }
        });

    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Every callback calls hideLoading, so the loading state is cleared whether the reset
        // succeeds, fails or throws.
        showLoading();
        mUserApi.resetPasswordWithLoading(getLoadingDialog(), accountNumber,
                etPassword.getText().toString(), checkCode, new ApiCallbackWithErrorMessage<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        hideLoading();
                        // NEW_TASK with CLEAR_TASK removes the earlier activities, so pressing
                        // back from login cannot return to the reset screens.
                        startActivity(new Intent(SetPasswordActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        hideLoading();
                        ToastUtil.toastCenter(SetPasswordActivity.this,message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        hideLoading();
                        // Exceptions are only logged, and no message is shown to the user.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 账户注册
     */
    private void doRegister(){
        mUserApi.register(getLoadingDialog(), buildParam(),
                new ApiCallbackWithErrorMessage<UserToken>() {
                    @Override
                    public void onSuccess(UserToken data) {
                        // The account and the returned user, serialized to JSON with Gson, are
                        // stored in "basic_info_sp" before navigating. apply() writes
                        // asynchronously.
                        SharedPreferences sharedPreferences = LibraryKit.getContext()
                                .getSharedPreferences("basic_info_sp", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("userAccount", accountNumber);
                        editor.putString("userInfoJson", new Gson().toJson(data.getUser()));
                        editor.apply();

                        startActivity(new Intent(SetPasswordActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Failures show the server's message, and the user stays on this screen to
                        // retry.
                        ToastUtil.toastCenter(SetPasswordActivity.this, message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }



    private HashMap<String, Object> buildParam() {
        HashMap<String, Object> param = new HashMap<>();
        // The area code is stored under the "smsCode" key. The account goes under "mobile" or
        // "email" according to authType, and any other type includes neither key.
        param.put("code", checkCode);
        param.put("authType", authType);
        param.put("smsCode", areaCode);
        if (authType == Constant.ACCOUNT_TYPE_PHONE) {
            param.put("mobile", accountNumber);
        } else if (authType == Constant.ACCOUNT_TYPE_EMAIL) {
            param.put("email", accountNumber);
        }
        // The password is read when the request is built, so it reflects the field's content at
        // the moment of the click.
        param.put("password", etPassword.getText().toString());
        return param;
    }
}
