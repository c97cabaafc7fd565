/*
 * Binds a third-party login to a phone number or email by sending a registration verification
 * code. onCreate takes the access token, open id and bind type from the intent and closes the
 * screen when both the token and the open id are empty. Two indicator tabs toggle the isMobile
 * flag, which the rest of the screen reads: it decides which input area is visible, which field's
 * watcher drives the button, and whether the phone or the email value is sent. A region picked
 * through CountryAndRegionSelectActivity supplies the area code, and a successful send opens
 * VerifyCodeActivity, which receives the binding data.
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

import com.project.aimotech.basiclib.constant.Constant;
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
 * 第三方登录绑定账号界面
 */
public class BindAccountActivity extends BaseActivity {


    /**
     * Intent extra keys used to pass the third-party credentials; onCreate reads them, falling
     * back to null for the strings and 0 for the bind type.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_OPEN_ID = "open_id";
    public static final String EXTRA_BIND_TYPE = "bind_type";
    /**
     * Request code matched in onActivityResult to recognise the region picker's reply.
     */
    public static final int REQUEST_GET_COUNTRY_AND_AREA = 1;

    private MagicIndicator indicator;
    private Button btnLogin;
    private EditText etPhone;
    private EditText etEmail;
    private TextView tvAreaCode;

    private InputFilter[] textFilters = {EditTextFilterUtil.getExcludeEnterFilter()};
    /**
     * True while the phone tab is active; switchRegister flips it, and the two text watchers, the
     * login click and sendCheckCode all branch on it.
     */
    private Boolean isMobile = true;
    private UserApi mUserApi;
    private ViewGroup clPhoneRegisterArea;
    private ViewGroup clEmailRegisterArea;
    private String accessToken = "";
    private String openId = "";
    private int bindType = 0;
    TextView tvSelectRegion;
    /**
     * Holds a default Area until the region picker returns one; its code is sent with each
     * verification request and forwarded to VerifyCodeActivity.
     */
    private Area mSelectedArea = new Area();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        mUserApi = new UserApi();

        accessToken = getIntent().getStringExtra(EXTRA_ACCESS_TOKEN);
        openId = getIntent().getStringExtra(EXTRA_OPEN_ID);
        bindType = getIntent().getIntExtra(EXTRA_BIND_TYPE, 0);

        // The screen closes only when both credentials are missing; either one alone is enough to
        // continue.
        if(TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(openId)){
            ToastUtil.toastCenter(this,"获取第三方授权信息失败");
            finish();
        }else {
            initToolBar();
            initViews();
            initData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks; a null area in the result also leaves the previous selection
        // and labels unchanged.
        if(requestCode == REQUEST_GET_COUNTRY_AND_AREA && resultCode == RESULT_OK){
            Area area = data.getParcelableExtra(CountryAndRegionSelectActivity.KEY_SELECTED_AREA);
            if(area != null){
                mSelectedArea = area;
                // The area code is shown with a leading plus, so an area code of 86 displays as
                // +86.
                tvAreaCode.setText("+"+mSelectedArea.getAreaCode());
                tvSelectRegion.setText(mSelectedArea.getCountry());
            }
        }
    }

    private void initViews() {
        mTvTitle.setText(R.string.bind_account);
        clPhoneRegisterArea = findViewById(R.id.cl_phone_register);
        clEmailRegisterArea = findViewById(R.id.cl_email_register);
        indicator = findViewById(R.id.indicator);
        btnLogin = findViewById(R.id.btn_login);
        etPhone = findViewById(R.id.et_phone);
        etEmail = findViewById(R.id.et_email);
        tvSelectRegion = findViewById(R.id.tv_selected_country_and_region);
        tvAreaCode = findViewById(R.id.tv_area_code);

        etPhone.setFilters(textFilters);
        etEmail.setFilters(textFilters);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher changes the button only while its own tab is active, so typing into
                // the hidden field cannot enable or disable it.
                if (isMobile) {
                    btnLogin.setEnabled(s != null && s.length() > 0);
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
                // Mirror of the phone watcher: only acts while the email tab is active.
                if (!isMobile) {
                    btnLogin.setEnabled(s != null && s.length() > 0);
                }
            }
        });
        tvSelectRegion.setOnClickListener(v -> {
            startActivityForResult(new Intent(BindAccountActivity.this, CountryAndRegionSelectActivity.class),REQUEST_GET_COUNTRY_AND_AREA);
        });

        // Reads both fields but passes only the active tab's value, with null for the other; this
        // click always requests a non-forced bind.
        btnLogin.setOnClickListener(v -> {
            String phone = etPhone.getText().toString();
            String email = etEmail.getText().toString();
            sendCheckCode(isMobile ? phone : null, isMobile ? null : email,false);
        });
    }

    private void initData() {
        initIndicator();
    }


    /**
     * Requests a registration-type code for the active account, sending the picked area's code and
     * "1" or "2" as the receiver type. On success it hands every binding value to
     * VerifyCodeActivity, which continues the bind flow from there.
     */
    private void sendCheckCode(String phone, String email,boolean isForceBind) {
        String receiverCode;
        // Chosen by isMobile again, so on the phone tab the phone argument is used, and otherwise
        // the email argument.
        receiverCode = isMobile?phone:email;
        // 1：手机，2：邮箱
        int receiverType = isMobile ? 1 : 2;
        mUserApi.sendCheckCodeWithLoading(getLoadingDialog(), UserApi.CHECK_CODE_TYPE_REGISTER, receiverCode,mSelectedArea.getCode(),String.valueOf(isMobile ? 1 : 2),new ApiCallbackWithErrorMessage<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                ToastUtil.toastCenter(BindAccountActivity.this, R.string.verification_code_has_been_sent);
                // The extra keys here are literal strings, so VerifyCodeActivity must read exactly
                // these names; force_bind carries the isForceBind argument through.
                startActivity(new Intent(BindAccountActivity.this, VerifyCodeActivity.class)
                        .putExtra("receiver_number", receiverCode)
                        .putExtra("receiver_type", receiverType)
                        .putExtra("is_bind", true)
                        .putExtra("access_token", accessToken)
                        .putExtra("open_id", openId)
                        .putExtra("bind_type", bindType)
                        .putExtra("force_bind",isForceBind)
                        .putExtra("checkCode_type",UserApi.CHECK_CODE_TYPE_REGISTER)
                        .putExtra("checkCode_area",mSelectedArea.getCode()));
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Starts from the server message and replaces it with a local string for three
                // known codes; any other code shows the server text unchanged.
                String errorMessage = errMsg;
                if (errCode == StatusCode.STATUS_INVALID_IPHONE){
                    errorMessage = getString(R.string.tip_phone_format_error);
                }

                if (errCode == StatusCode.STATUS_ACCOUNT_EXIST){
                    errorMessage = getString(R.string.user_exists);
                }

                if (errCode == StatusCode.STATUS_INVALID_EMAIL){
                    errorMessage = getString(R.string.tip_email_format_error);
                }
                ToastUtil.toastCenter(BindAccountActivity.this, errorMessage);
            }

            @Override
            public void onException(Throwable e) {
                // Exceptions are logged and the user is told that sending failed.
                e.printStackTrace();
                ToastUtil.toastCenter(BindAccountActivity.this, R.string.network_anomaly);
            }
        });
    }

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
     * Builds a two-tab navigator with no pager behind it. FragmentContainerHelper animates the
     * underline to a tapped title, using an overshoot interpolator over 300 ms.
     */
    private void initIndicator() {
        FragmentContainerHelper fragmentContainerHelper = new FragmentContainerHelper(indicator);
        fragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        fragmentContainerHelper.setDuration(300);

        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.8f);
        navigator.setEnablePivotScroll(true);
        navigator.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Fixed at two tabs: index 0 is phone and index 1 is email, which matches the
                // index == 0 check in switchRegister.
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(BindAccountActivity.this);
                // Selected titles are drawn in black and unselected ones in gray_99, at 16 text
                // size.
                titleView.setText(getString(index == 0 ? R.string.bind_phone : R.string.bind_email));
                titleView.setSelectedColor(ContextCompat.getColor(BindAccountActivity.this, android.R.color.black));
                titleView.setNormalColor(ContextCompat.getColor(BindAccountActivity.this, R.color.gray_99));
                titleView.setTextSize(16);
                // Moves the indicator first, then swaps the visible input area and re-evaluates
                // the button for the new tab.
                titleView.setOnClickListener(v -> {
                    fragmentContainerHelper.handlePageSelected(index);
                    switchRegister(index);
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // This local shadows the indicator field; it is the 14dp by 2dp black underline
                // drawn under the selected title.
                LinePagerIndicator indicator = new LinePagerIndicator(BindAccountActivity.this);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setMode(2);
                indicator.setLineHeight(ScreenUtil.dp2px(2.0f));
                indicator.setLineWidth(ScreenUtil.dp2px(14.0f));
                indicator.setColors(Color.BLACK);
                return indicator;
            }
        });
        indicator.setBackgroundColor(Color.TRANSPARENT);
        indicator.setNavigator(navigator);
    }

    /**
     * Closes the keyboard, then shows only the chosen tab's input area and hides the other.
     */
    private void switchRegister(int index) {
        closeKeyboard();
        // After the flag flips, the button follows whether the new tab's field holds text.
        isMobile = (index == 0);
        clPhoneRegisterArea.setVisibility(isMobile ? View.VISIBLE : View.GONE);
        clEmailRegisterArea.setVisibility(isMobile ? View.GONE : View.VISIBLE);
        if (isMobile) {
            btnLogin.setEnabled(!TextUtils.isEmpty(etPhone.getText().toString()));
        } else {
            btnLogin.setEnabled(!TextUtils.isEmpty(etEmail.getText().toString()));
        }
    }
}
