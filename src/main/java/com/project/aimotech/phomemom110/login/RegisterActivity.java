/*
 * Lets a user start registration by phone or by email. A two-tab indicator switches which input
 * area is shown and sets isMobile. The text watchers enable the next-step button only when the
 * active field is long enough. The button first asks the server to verify the account, then on
 * success requests a verification code and opens VerifyCodeActivity. The area picked in
 * CountryAndRegionSelectActivity comes back through onActivityResult, and its code is sent with
 * both requests. isMobile is the state shared by the watchers, the button handler and
 * sendCheckCode.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.project.aimotech.basiclib.http.StatusCode;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.Area;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.util.EditTextFilterUtil;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.activity.BaseActivity;
import com.project.aimotech.basicres.widget.indicator.FragmentContainerHelper;
import com.project.aimotech.basicres.widget.indicator.MagicIndicator;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.CommonNavigator;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.CommonNavigatorAdapter;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.IPagerIndicator;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs.IPagerTitleView;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.indicators.LinePagerIndicator;
import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.titles.ScaleTransitionPagerTitleView;
import com.project.aimotech.phomemom110.R;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Request code for the country picker; onActivityResult acts only on results that carry this
     * value.
     */
    public static final int REQUEST_GET_COUNTRY_AND_AREA=1;

    /**
     * True while the phone tab (index 0) is active. It starts true, so phone mode is the default
     * before any tab is clicked.
     */
    private Boolean isMobile=true;

    private MagicIndicator indicator;
    private TextView tvAreaCode;
    private ViewGroup clPhoneRegisterArea,clEmailRegisterArea;
    private Button btnNextStep;
    private EditText etPhone,etEmail;
    TextView tvSelectCountryAndArea;

    private UserApi userApi;

    // 过滤换行符
    private InputFilter[] textFilters = new InputFilter[]{EditTextFilterUtil.getExcludeEnterFilter()};

    /**
     * Starts as an empty Area so getCode() can be called before any selection. It is replaced only
     * by a non-null result from the picker.
     */
    private Area mSelectedArea = new Area();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        userApi=new UserApi();
        initToolBar();
        // initViews must run before initData, because initIndicator uses the indicator view that
        // initViews looks up.
        initViews();
        initData();
    }

    private void initViews() {
        mTvTitle.setText(R.string.register_account);
        tvAreaCode=findViewById(R.id.tv_area_code);
        clPhoneRegisterArea=findViewById(R.id.cl_phone_register);
        clEmailRegisterArea=findViewById(R.id.cl_email_register);
        indicator=findViewById(R.id.indicator);
        btnNextStep=findViewById(R.id.btn_next_step);
        etPhone=findViewById(R.id.et_phone);
        etEmail=findViewById(R.id.et_email);
        etPhone.setFilters(textFilters);
        etEmail.setFilters(textFilters);
        tvSelectCountryAndArea=findViewById(R.id.tv_selected_country_and_region);
        tvSelectCountryAndArea.setOnClickListener(v -> {
            startActivityForResult(new Intent(this,CountryAndRegionSelectActivity.class),REQUEST_GET_COUNTRY_AND_AREA);
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher acts only when its field belongs to the active mode, so typing into
                // the hidden field cannot change the button. switchRegister recomputes the state
                // when the tab changes.
                if (isMobile){
                    // A phone entry needs at least 11 characters: 10 leaves the button disabled
                    // and 11 enables it. No upper bound is checked here.
                    btnNextStep.setEnabled(s!=null&&s.length()>=11);
                }
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isMobile){
                    // Any non-empty email enables the button; a bad format is reported by the
                    // server as STATUS_INVALID_EMAIL.
                    btnNextStep.setEnabled(s!=null&&s.length()>0);
                }
            }
        });

        btnNextStep.setOnClickListener(v -> {
            String phone = etPhone.getText().toString();
            String email = etEmail.getText().toString();
            // The phone and email values are captured at click time and passed to sendCheckCode
            // after verification. Exactly one of mobile and emailTemp is null.
            String mobile = isMobile ? phone :null;//手机号码
            String emailTemp = isMobile ? null :email;//邮箱
            // The account type is sent as a string, "1" for phone and "2" for email; sendCheckCode
            // uses the same mapping.
            int type = isMobile ? 1 : 2;
            // The code is requested only after this verification succeeds. Both requests send the
            // selected area's code.
            userApi.verifyAccountWithLoading(getLoadingDialog(), isMobile ? phone : email, mSelectedArea.getCode(), String.valueOf(type), new ApiCallbackWithErrorMessage<String>() {
                @Override
                public void onSuccess(String data) {
            //验证账号成功发送验证码
                    sendCheckCode(mobile,emailTemp);
                }

                @Override
                public void onFailed(int code, String message) {
                    // Three known status codes replace the server message with a local string. Any
                    // other code shows the server's message unchanged.
                    if (code==StatusCode.STATUS_INVALID_IPHONE){
                        message = getString(R.string.tip_phone_format_error);
                    }
                    if (code == StatusCode.STATUS_ACCOUNT_EXIST) {
                        message = getString(R.string.user_exists);
                    }
                    if (code == StatusCode.STATUS_INVALID_EMAIL) {
                        message = getString(R.string.tip_email_format_error);
                    }
                    ToastUtil.toastCenter(RegisterActivity.this, message);
                }

                @Override
                public void onException(Throwable e) {
                    // Network exceptions are logged, and the user sees a generic network message
                    // instead of the exception text.
                    e.printStackTrace();
                    ToastUtil.toastCenter(RegisterActivity.this, R.string.network_anomaly);
                }
            });
        });

    }

    private void initData() {
        initIndicator();
    }
/**
 * 获取验证码
 *
 * @param mobile 手机号 为空使用邮箱注册
 * @param email  邮箱
 */
final void sendCheckCode(String mobile, String email) {
    String receiverCode = !TextUtils.isEmpty(mobile) ? mobile : email;
    int receiverType = !TextUtils.isEmpty(mobile) ? 1 : 2;
    // The request uses the registration check-code purpose and the selected area's code.
    userApi.sendCheckCode(UserApi.CHECK_CODE_TYPE_REGISTER, receiverCode, mSelectedArea.getCode(),
            String.valueOf(!isMobile ? 2 : 1), new ApiCallbackWithErrorMessage<Integer>() {
                @Override
                public void onSuccess(Integer data) {
                    ToastUtil.toastCenter(RegisterActivity.this, R.string.verification_code_has_been_sent);
                    // These extras hand the receiver, its type (1 or 2), the check-code purpose
                    // and the area code to the next screen. They are read back by key, so any key
                    // renamed here must be renamed where it is read.
                    startActivity(new Intent(RegisterActivity.this, VerifyCodeActivity.class)
                            .putExtra("receiver_number", receiverCode)
                            .putExtra("receiver_type", receiverType)
                            .putExtra("checkCode_type", UserApi.CHECK_CODE_TYPE_REGISTER)
                            .putExtra("checkCode_area", mSelectedArea.getCode()));
                }

                @Override
                public void onFailed(int code, String message) {
                    // Status 5021 shows the operation-frequency message and returns early, so the
                    // server message is not shown as well.
                    if (code == 5021) {
                        ToastUtil.toastCenter(RegisterActivity.this, R.string.the_operation_frequency);
                        return;
                    }
                    ToastUtil.toastCenter(RegisterActivity.this, message);

                }

                @Override
                public void onException(Throwable e) {
                    e.printStackTrace();
                    ToastUtil.toastCenter(RegisterActivity.this, R.string.network_anomaly);
                }
            });
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored unless it is the picker's request, it was confirmed with RESULT_OK
        // and it carries data. A cancelled picker keeps the previous area.
        if(requestCode==REQUEST_GET_COUNTRY_AND_AREA&&resultCode==RESULT_OK&&data!=null) {
        Area areaData= data.getParcelableExtra("selected_area");
            if(areaData!=null) {
                mSelectedArea=areaData;
                // Shows the area code with a plus prefix, so an area code of 44 is displayed as
                // "+44".
                tvAreaCode.setText("+"+mSelectedArea.getAreaCode());
                tvSelectCountryAndArea.setText(mSelectedArea.getCountry());
            }
        }
    }

    private void initIndicator() {
        // The helper animates the indicator to the selected tab with an overshoot over 300 ms. It
        // is driven directly by the tab clicks below.
        FragmentContainerHelper helper = new FragmentContainerHelper(indicator);
        helper.setInterpolator(new OvershootInterpolator(2.0f));
        helper.setDuration(300);
        CommonNavigator commonNavigator=new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setEnablePivotScroll(true);
        commonNavigator.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView=new ScaleTransitionPagerTitleView(RegisterActivity.this);
                // Index 0 is the phone tab and any other index is email. This matches the
                // position==0 test in switchRegister.
                titleView.setText(index==0?getString(R.string.register_by_phone):getString(R.string.register_by_email));
                titleView.setSelectedColor(ContextCompat.getColor(RegisterActivity.this,android.R.color.black));
                titleView.setNormalColor(ContextCompat.getColor(RegisterActivity.this,R.color.gray_99));
                titleView.setTextSize(16f);
                // A click moves the indicator first and then switches the form, which keeps the
                // highlighted tab and isMobile in step.
                titleView.setOnClickListener(v -> {
            helper.handlePageSelected(index);
            switchRegister(index);
        });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator=new LinePagerIndicator(RegisterActivity.this);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setMode(2);
                indicator.setLineHeight(ScreenUtil.dp2px(2f));
                indicator.setLineWidth(ScreenUtil.dp2px(14f));
                indicator.setColors(Color.BLACK);
                return indicator;
            }

            @Override
            public int getCount() {
                // Two tabs only: phone at index 0 and email at index 1.
                return 2;
            }
        });
        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setNavigator(commonNavigator);
    }

    private void switchRegister(int position) {
        // Closes the keyboard so it does not stay open for a field that is about to be hidden.
        closeKeyboard();
        isMobile=position==0;
        clPhoneRegisterArea.setVisibility(isMobile? View.VISIBLE:View.GONE);
        clEmailRegisterArea.setVisibility(!isMobile? View.VISIBLE:View.GONE);
        if(isMobile) {
            // The button state is recomputed here because the watchers fire only on edits. For
            // example, switching back to phone with 11 characters already typed enables the button
            // again.
            btnNextStep.setEnabled(!TextUtils.isEmpty(etPhone.getText().toString()) && etPhone.getText().length() >= 11);
        } else {
            btnNextStep.setEnabled(!TextUtils.isEmpty(etEmail.getText().toString()));
        }
    }
}
