/*
 * Runs the screen where a user types a verification code sent to a phone number or email, then
 * either binds a third-party login to that account or moves on to setting a password. onCreate
 * reads the intent extras into fields and starts a 60-second resend countdown. Entering a complete
 * code enables the confirm button, which calls verifyCheckCode; a valid code leads to doBind or to
 * SetPasswordActivity. The resend link calls sendCheckCode, which restarts the countdown on
 * success. The countdown's background timer thread and onDestroy share remainSecond and
 * mCountDownTimer.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.Constant;
import com.project.aimotech.basiclib.http.StatusCode;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.basicres.dialog.AlertDialog;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.basicres.widget.VerifyCodeEditText;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.MainActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeActivity extends BaseActivity {

    /**
     * Intent extra keys that a caller must use when starting this screen; the open id, access
     * token, bind type and force-bind flag are only read when EXTRA_IS_BIND is true.
     */
    public static final String EXTRA_IS_BIND = "is_bind";
    public static final String EXTRA_BIND_TYPE = "bind_type";
    public static final String EXTRA_IS_FORCE_BIND = "force_bind";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_OPEN_ID = "open_id";
    public static final String EXTRA_RECEIVER_NUMBER = "receiver_number";
    public static final String EXTRA_RECEIVER_TYPE = "receiver_type";
    public static final String EXTRA_CHECK_CODE_TYPE = "checkCode_type";
    public static final String EXTRA_CHECK_AREA = "checkCode_area";

    /**
     * Seconds still shown by the countdown; the timer thread decrements it and resets it to 60
     * once it drops below zero.
     */
    private int remainSecond = 60;
    private Timer mCountDownTimer;
    private VerifyCodeEditText etCheckCode;
    private TextView tvRemainTime, tvResent;
    private Button btnConfirm;
    private UserApi mUserApi;
    private boolean isFromBindAccount;
    private String receiverNumber = "", openId, accessToken;
    /**
     * currentType is sent to the server as a string, or as null when it is 0; doBind puts
     * receiverNumber under "mobile" for 1 and under "email" for 2.
     */
    private int currentType = 0, mCheckCodeType = 0, bindType = 0;
    /**
     * The intent value replaces this default even when the extra is absent, because getStringExtra
     * then returns null.
     */
    private String mAreaCode = "ZH";
    private boolean forceBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        receiverNumber = getIntent().getStringExtra(EXTRA_RECEIVER_NUMBER);
        currentType = getIntent().getIntExtra(EXTRA_RECEIVER_TYPE, 0);
        mCheckCodeType = getIntent().getIntExtra(EXTRA_CHECK_CODE_TYPE, 0);
        mAreaCode = getIntent().getStringExtra(EXTRA_CHECK_AREA);
        isFromBindAccount = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
        if (isFromBindAccount) {
            openId = getIntent().getStringExtra(EXTRA_OPEN_ID);
            accessToken = getIntent().getStringExtra(EXTRA_ACCESS_TOKEN);
            bindType = getIntent().getIntExtra(EXTRA_BIND_TYPE, 0);
            forceBind = getIntent().getBooleanExtra(EXTRA_IS_FORCE_BIND, false);
        }
        mUserApi = new UserApi();
        initToolBar();
        initViews();
        // The countdown starts at once, so the resend link is disabled until the first 60 seconds
        // run out.
        beginCountDown();
    }

    @Override
    public void onBackPressed() {
        ConfirmDialog confirmDialog = new ConfirmDialog(VerifyCodeActivity.this);
        confirmDialog.setTitleVisible(false);
        confirmDialog.setPositive(R.string.wait_for_minute);
        confirmDialog.setMessage(R.string.verification_may_delayed);
        confirmDialog.setNegative(R.string.back);
        confirmDialog.setPositiveTextColor("#3D82F3");
        confirmDialog.setSelectListener(new ConfirmDialog.SelectListener() {
            @Override
            public void onPositive() {
                confirmDialog.dismiss();
            }

            @Override
            public void onNegative() {
                finish();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread from posting text updates to the views of a destroyed
        // activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void initViews() {
        mTvTitle.setText(R.string.input_verification_code);
        TextView tvReceiverNumber = findViewById(R.id.tv_receiver_number);
        tvReceiverNumber.setText(String.format(getString(R.string.verification_code_has_been_sent_to), receiverNumber));
        etCheckCode = findViewById(R.id.check_code);
        tvRemainTime = findViewById(R.id.tv_remain_second);
        tvResent = findViewById(R.id.tv_resent);
        TextView tvCanNotReceive = findViewById(R.id.tv_can_not_receive);
        btnConfirm = findViewById(R.id.btn_confirm);

        // The confirm button stays disabled until the code field reports that every digit is
        // filled in.
        etCheckCode.setOnVerifyInputCompleteListener(new VerifyCodeEditText.OnVerifyInputCompleteListener() {
            @Override
            public void onNotComplete() {
                btnConfirm.setEnabled(false);
            }

            @Override
            public void onCompleteInput(String code) {
                btnConfirm.setEnabled(true);
            }
        });
        // Waits 500 ms before taking focus and opening the soft keyboard; showSoftInput is skipped
        // when the input method service is unavailable.
        etCheckCode.postDelayed(() -> {
            etCheckCode.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                //显示软键盘
                inputMethodManager.showSoftInput(etCheckCode, 0);
            }
        }, 500);
        // A resend click cannot overlap a running timer, because beginCountDown disables this link
        // until its countdown ends.
        tvResent.setOnClickListener(view -> sendCheckCode());
        btnConfirm.setOnClickListener(view -> verifyCheckCode());

        tvCanNotReceive.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog(VerifyCodeActivity.this);
            dialog.setTitle(R.string.can_not_receive_checkcode);
            dialog.setMessageTextAlignment(2);
            dialog.setMessage(R.string.can_not_receive_checkcode_tip_content);
            dialog.setConfirmListener(() -> dialog.dismiss());
            dialog.show();
        });
    }

    /**
     * Sends the entered code with the same type, receiver, area code and receiver type that
     * sendCheckCode uses. The shown loading dialog belongs to the API call. A true result
     * continues the flow, while a false result or a server failure both show the same invalid-code
     * toast. An exception is only logged, so the user sees no message in that case.
     */
    private void verifyCheckCode() {
        String checkCode = etCheckCode.getVerifyCode();
        mUserApi.verifyCheckCodeWithLoading(getLoadingDialog(), mCheckCodeType,
                receiverNumber, mAreaCode,
                currentType == 0 ? null : String.valueOf(currentType),
                checkCode, new ApiCallbackWithErrorMessage<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        if (isSuccess) {
                            // In bind mode the verified code is passed on to doBind with the force
                            // flag from the intent; otherwise SetPasswordActivity receives the
                            // code and receiver details. This screen stays open in the non-bind
                            // case.
                            if (isFromBindAccount) {
                                doBind(checkCode, forceBind);
                            } else {
                                startActivity(new Intent(VerifyCodeActivity.this, SetPasswordActivity.class)
                                        .putExtra("auth_type", currentType)
                                        .putExtra("check_code", checkCode)
                                        .putExtra("area_code", mAreaCode)
                                        .putExtra("account_number", receiverNumber));
                            }
                        } else {
                            ToastUtil.toastCenter(VerifyCodeActivity.this, R.string.invalid_verification_code);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtil.toastCenter(VerifyCodeActivity.this, R.string.invalid_verification_code);
                    }

                    @Override
                    public void onException(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Requests a new code. Only success restarts the countdown, so after a failure the resend link
     * stays enabled.
     */
    private void sendCheckCode() {
        mUserApi.sendCheckCode(mCheckCodeType, receiverNumber, mAreaCode,
                currentType == 0 ? null : String.valueOf(currentType),
                new ApiCallbackWithErrorMessage<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        beginCountDown();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Code 5021 adds a frequency warning toast before the server's own message
                        // is shown.
                        if (code == 5021) {
                            ToastUtil.toastCenter(VerifyCodeActivity.this, R.string.the_operation_frequency);
                        }
                        ToastUtil.toastCenter(VerifyCodeActivity.this, message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.toastCenter(VerifyCodeActivity.this, R.string.network_anomaly);
                    }
                });
    }

    /**
     * Disables resend, shows the remaining-time label and ticks every 1000 ms, with the first tick
     * at once. Ticks run on the Timer thread, so each view change is posted to the UI thread.
     * Starting at 60, ticks show (60) down to (0). The tick that shows (0) drops remainSecond to
     * -1, which cancels the timer, resets the count to 60 and re-enables resend. That makes 61
     * ticks in all.
     */
    private void beginCountDown() {
        tvResent.setEnabled(false);
        tvRemainTime.setVisibility(View.VISIBLE);
        mCountDownTimer = new Timer();
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The value is copied before the decrement so the posted runnable shows the second
                // counted on this tick, not the next one.
                final int shownSecond = remainSecond;
                tvRemainTime.post(() -> tvRemainTime.setText("(" + shownSecond + ")"));
                remainSecond--;
                if (remainSecond < 0) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                        mCountDownTimer = null;
                    }
                    // The reset lets a later resend start a fresh countdown from 60.
                    remainSecond = 60;
                    tvResent.post(() -> {
                        tvResent.setEnabled(true);
                        tvRemainTime.setVisibility(View.GONE);
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Gives the display name of the third-party platform in bindType for the already-bound dialog.
     * Any other bind type yields an empty string.
     */
    private String getPlatformName() {
        if (Constant.ACCOUNT_TYPE_QQ == bindType) {
            return "QQ";
        } else if (Constant.ACCOUNT_TYPE_WECHAT == bindType) {
            return getString(R.string.wechat);
        } else if (Constant.ACCOUNT_TYPE_FACEBOOK == bindType) {
            return getString(R.string.facebook);
        }

        return "";
    }

    /**
     * Registers the third-party login against the verified phone or email. isForce sets "bind" to
     * 1 or 0. If currentType is neither 1 nor 2, neither "mobile" nor "email" is sent.
     */
    private void doBind(String checkCode, boolean isForce) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", checkCode);
        params.put("authType", bindType);
        params.put("bind", isForce ? 1 : 0);
        params.put("accessToken", accessToken);
        params.put("uid", openId);
        params.put("smsCode", mAreaCode);
        if (currentType == 1) {
            // 手机
            params.put("mobile", receiverNumber);
        } else if (currentType == 2) {
            // 邮箱
            params.put("email", receiverNumber);
        }

        mUserApi.register(getLoadingDialog(), params, new ApiCallbackWithErrorMessage<UserToken>() {
            @Override
            public void onSuccess(UserToken token) {
                // The token is set both on the request interceptor for the current session and in
                // preferences for later launches; commit writes it synchronously before
                // MainActivity starts.
                SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("basic_info_sp",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor spEdit = sp.edit();
                UniRequestInterceptor.token = token.getToken();
                spEdit.putString("userToken", token.getToken());
                spEdit.putBoolean("isNewUser", true);
                spEdit.putString("userInfoJson", (new Gson()).toJson(token.getUser()));
                spEdit.commit();
                ToastUtil.toastCenter(VerifyCodeActivity.this, R.string.successful_bind);
                //跳转主页
                startActivity(new Intent(VerifyCodeActivity.this, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                // When the receiver is already bound, the user can confirm, which calls doBind
                // again with isForce true; a second bind error would show this dialog again. Any
                // other failure shows the server message as a toast.
                if (code == StatusCode.STATUS_AUTH_BIND_ERROR) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(VerifyCodeActivity.this);
                    confirmDialog.setTitle(R.string.bind_account);
                    if (currentType == 1) {
                        // currentType 1 uses the phone wording, and every other value falls
                        // through to the email wording.
                        confirmDialog.setMessage(String.format(getString(R.string.format_phone_had_been_bind), getPlatformName()));
                    } else {
                        confirmDialog.setMessage(String.format(getString(R.string.format_email_had_been_bind), getPlatformName()));
                    }
                    confirmDialog.setPositive(R.string.format_account_still_bind);
                    confirmDialog.setSelectListener(new ConfirmDialog.SelectListener() {
                        @Override
                        public void onPositive() {
                            doBind(checkCode, true);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onNegative() {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                } else {
                    ToastUtil.toastCenter(VerifyCodeActivity.this, message);
                }
            }

            @Override
            public void onException(Throwable e) {
                // Exceptions from the bind request are only logged, and no message reaches the
                // user.
                e.printStackTrace();
            }
        });
    }

}
