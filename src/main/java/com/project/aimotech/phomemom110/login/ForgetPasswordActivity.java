/*
 * Starts a password reset. The user enters an account, the button is enabled only while the field
 * is non-empty, and tapping it requests a reset-password verification code for that account. On
 * success the account and the code type go to VerifyCodeActivity; on failure the error code
 * selects the message shown.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.project.aimotech.basiclib.http.StatusCode;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.phomemom110.R;

public class ForgetPasswordActivity extends BaseActivity {

    private EditText etAccount;
    private Button btnNextStep;
    private UserApi mUserApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mUserApi = new UserApi();

        initToolBar();
        initViews();
    }

    private void initViews() {
        mTvTitle.setText(R.string.forget_password);
        btnNextStep = findViewById(R.id.btn_next_step);
        etAccount = findViewById(R.id.et_account);

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button for any non-empty text, even a single space, and disables it
                // once the field is cleared.
                if (s != null && s.length() > 0) {
                    btnNextStep.setEnabled(true);
                } else {
                    btnNextStep.setEnabled(false);
                }
            }
        });

        btnNextStep.setOnClickListener(v -> {
            sendCheckCode(etAccount.getText().toString());
        });
    }

    private void sendCheckCode(String account) {
        // Unlike the registration request in BindAccountActivity, no area code or receiver type is
        // sent here, so both are passed as null.
        mUserApi.sendCheckCodeWithLoading(getLoadingDialog(), UserApi.CHECK_CODE_TYPE_RESET_PASSWORD, account,null,null, new ApiCallbackWithErrorMessage<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                ToastUtil.toastCenter(ForgetPasswordActivity.this, R.string.verification_code_has_been_sent);
                // VerifyCodeActivity receives only these two extras here, without the binding
                // extras that BindAccountActivity adds.
                startActivity(new Intent(ForgetPasswordActivity.this, VerifyCodeActivity.class)
                        .putExtra("receiver_number", account)
                        .putExtra("checkCode_type", UserApi.CHECK_CODE_TYPE_RESET_PASSWORD));
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // An unknown account and code 5021 each show a local string; any other failure
                // shows the server's message as given.
                if (errCode == StatusCode.STATUS_ACCOUNT_NOT_EXIST) {
                    ToastUtil.toastCenter(ForgetPasswordActivity.this, R.string.user_does_not_exit);
                    return;
                }else if (errCode == 5021){
                    ToastUtil.toastCenter(ForgetPasswordActivity.this, R.string.the_operation_frequency);
                }else ToastUtil.toastCenter(ForgetPasswordActivity.this, errMsg);
            }

            @Override
            public void onException(Throwable e) {
                // A thrown exception is printed to the log and reported to the user as a network
                // problem.
                e.printStackTrace();
                ToastUtil.toastCenter(ForgetPasswordActivity.this, R.string.network_anomaly);
            }
        });
    }
}
