/*
 * Backs the settings tab: it builds a fixed list of seven setting rows, sends a tap on each row to
 * the matching screen along with an analytics event, and shows either the user's name and account
 * or a login prompt in its header. Login state is read from the shared
 * UniRequestInterceptor.token, and an empty token means offline. Opening the printer list needs
 * Bluetooth on and fine location granted, so that path may first go through onActivityResult or
 * onRequestPermissionsResult. Each resume re-derives the header from the token, fetches user info
 * when both header texts are empty, and posts a first-use guide that highlights the tutorial row.
 * logOut is static and needs no fragment instance.
 */
package com.project.aimotech.phomemom110.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.login.LoginActivity;
import com.project.aimotech.phomemom110.main.SubSettingActivity;
import com.project.aimotech.phomemom110.main.adapter.SettingListAdapter;
import com.project.aimotech.phomemom110.main.adapter.item.SettingItem;
import com.project.aimotech.phomemom110.setting.LabelPropertyActivity;
import com.project.aimotech.phomemom110.setting.TutorialActivity;
import com.project.aimotech.phomemom110.setting.history.PrintHistoryActivity;
import com.project.aimotech.phomemom110.setting.industry.SelectIndustryActivity;
import com.project.aimotech.phomemom110.setting.printer.PrinterListActivity;
import com.project.aimotech.phomemom110.setting.property.PropertyListActivity;
import com.project.aimotech.phomemom110.setting.server.ServerActivity;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code sent with the fine-location request and matched again in
     * onRequestPermissionsResult.
     */
    protected final int PERMISSION_LOCATION = 4099;

    private RecyclerView mRvSetting;
    /**
     * Kept as a field so showGuideView can look up a row's on-screen view by adapter position.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Header views bound in onCreateView; showOnline, showOffline and getUserInfo all dereference
     * them, so none may run before onCreateView.
     */
    ImageView ivLogOut;
    TextView tvName;
    TextView tvAccount;

    public SettingFragment() {
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View v = paramLayoutInflater.inflate(R.layout.main_fragment_setting, null);
        mRvSetting = v.findViewById(R.id.rv_setting);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRvSetting.setLayoutManager(mLayoutManager);
        mRvSetting.setLayoutManager(mLayoutManager);
        // The index passed to onItemClick follows the order of getSettingList: 0 printer, 1
        // history, 2 label property, 3 default info, 4 industry, 5 tutorial, 6 setting.
        mRvSetting.setAdapter(new SettingListAdapter(getActivity(), getSettingList()) {
            @Override
            protected void onItemClick(int index) {
                Intent intent;
                switch (index) {
                    // 打印机设置
                    case 0:
                        // The printer list needs Bluetooth on and fine location granted; when
                        // either is missing it is requested first, and the list is then opened
                        // from the matching result callback instead of here.
                        if (BluetoothKit.isBluetoothEnable()) {
                            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                            } else {
                                startActivity(new Intent(getActivity(), PrinterListActivity.class));
                                MobclickAgent.onEvent(getActivity(), "ac_me_printer");
                            }
                        } else {
                            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // The answer comes back to onActivityResult under
                            // REQUEST_CODE_BLUETOOTH.
                            startActivityForResult(enableBTIntent, RequestCode.REQUEST_CODE_BLUETOOTH);
                        }
                        break;
                    // 打印历史
                    case 1:
                        startActivity(new Intent(getActivity(), PrintHistoryActivity.class));
                        MobclickAgent.onEvent(getActivity(), "ac_me_printHistory");
                        break;
                    // 标签属性
                    case 2:
                        Intent intentLabelProperty = new Intent(getActivity(), LabelPropertyActivity.class);
                        startActivity(intentLabelProperty);
                        MobclickAgent.onEvent(getActivity(), "ac_me_labelDefaultInfo");
                        break;
                    // 默认信息
                    case 3:
                        intent = new Intent(getActivity(), PropertyListActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), "ac_me_defaultInfo");
                        break;
                    // 选择行业
                    case 4:
                        intent = new Intent(getActivity(), SelectIndustryActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), "ac_me_selIndustry");
                        break;
                    // 教程
                    case 5:
                        intent = new Intent(getActivity(), TutorialActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(getActivity(), "ac_me_tutorial");
                        break;
                    // 设置
                    case 6:
                        intent = new Intent(getActivity(), SubSettingActivity.class);
                        startActivity(intent);
                        break;
                    // 服务器
                    case 7:
                        intent = new Intent(getActivity(), ServerActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        ivLogOut = v.findViewById(R.id.iv_logout);
        tvName = v.findViewById(R.id.tv_name);
        tvAccount = v.findViewById(R.id.tv_account);

        // Logout asks for confirmation first; only the positive button clears the session, opens
        // login and finishes the host activity, which takes it off the back stack.
        ivLogOut.setOnClickListener(view -> {
            if (getActivity() != null) {
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleVisible(false);
                dialog.setMessage(R.string.logout_confirm);
                dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive() {
                        // Checked again because the activity can be gone by the time the user
                        // answers the dialog.
                        if (getActivity() != null) {
                            SettingFragment.logOut();
                            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // With no token, the logout icon and account line are hidden and the name view shows the
        // login label.
        if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
            showOffline();
        }

        // The name view acts as a login button only while offline; with a token set, a tap does
        // nothing.
        tvName.setOnClickListener(view -> {
            if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
                startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("for_login", true));
            }
        });
        return v;
    }

    /**
     * Only visibility changes here; the header texts themselves are filled by getUserInfo.
     */
    private void showOnline() {
        ivLogOut.setVisibility(View.VISIBLE);
        tvAccount.setVisibility(View.VISIBLE);
    }

    /**
     * Putting the login label into the name view also makes its text non-empty, which keeps
     * getUserInfo from sending a request while offline.
     */
    private void showOffline() {
        ivLogOut.setVisibility(View.GONE);
        tvAccount.setVisibility(View.GONE);
        tvName.setText(getString(R.string.login));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the Bluetooth enable request opens the printer list and logs the same
        // event as the direct path in onItemClick.
        switch (requestCode) {
            // returning from the Bluetooth enable request
            case RequestCode.REQUEST_CODE_BLUETOOTH:
                Intent intent = new Intent(getActivity(), PrinterListActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "ac_me_printer");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_LOCATION:
                // An empty grantResults array means the request was interrupted; in that case, and
                // on denial, nothing is opened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getActivity(), PrinterListActivity.class));
                    MobclickAgent.onEvent(getActivity(), "ac_me_printer");
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        // The guide is posted on every resume, whether or not the user is logged in.
        showGuideView();
        // Header state is re-derived from the token on each resume, so a login or logout done on
        // another screen shows up when this tab returns.
        if (!TextUtils.isEmpty(UniRequestInterceptor.token)) {
            showOnline();

            getUserInfo();
        } else {
            showOffline();
        }
    }


    private void getUserInfo() {
        // A request goes out only when both header texts are empty, so once a name or account has
        // been filled, or showOffline has written the login label, later calls skip the fetch. For
        // example, after a fetch sets the name to a user's name, every later resume finds it
        // non-empty and does nothing.
        if (TextUtils.isEmpty(tvName.getText().toString()) && TextUtils.isEmpty(tvAccount.getText().toString())) {
            UserApi userApi = new UserApi();
            userApi.getUserInfo(new ApiCallbackWithErrorMessage<UserInfo>() {
                @Override
                public void onSuccess(UserInfo data) {
                    // The user may have left before the answer came; a detached fragment has no
                    // resources.
                    if (!isAdded()) {
                        return;
                    }
                    // Without a name the name view is hidden, and the account line takes the
                    // accent colour in its place.
                    if (!TextUtils.isEmpty(data.getName())) {
                        tvName.setText(data.getName());
                    } else {
                        tvName.setVisibility(View.GONE);
                        tvAccount.setTextColor(getResources().getColor(R.color.theme_text_accent));
                    }
                    // A mobile number wins over an email; if both are empty the account text is
                    // left unchanged.
                    if (!TextUtils.isEmpty(data.getMobile())) {
                        tvAccount.setText(data.getMobile());
                    } else if (!TextUtils.isEmpty(data.getEmail())) {
                        tvAccount.setText(data.getEmail());
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    // Same detach guard as onSuccess, since the toast needs the host activity.
                    if (!isAdded()) {
                        return;
                    }
                    ToastUtil.toastCenter(getActivity(), message);
                }

                @Override
                public void onException(Throwable throwable) {
                    // Exceptions are only printed, and the header keeps whatever it showed before.
                    throwable.printStackTrace();
                }
            });
        }
    }


    /**
     * Wipes the stored session in basic_info_sp by blanking the token, account and user JSON,
     * resetting the template sync flags and ids, and clearing the new-user flag. The in-memory
     * token is blanked before apply, which writes to disk asynchronously, so token checks in this
     * process see the logout at once.
     */
    public static void logOut() {
        SharedPreferences sp = LibraryKit.getContext().getSharedPreferences("basic_info_sp", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userToken", "");
        editor.putString("userAccount", "");
        editor.putBoolean("isNewUser", false);
        editor.putBoolean("uploadDownloadTempletsComplete", false);
        editor.putBoolean("uploadUserTempletsComplete", false);
        editor.putLong("lastUserTempletsId", 0);
        editor.putLong("lastDownloadTempletId", 0);
        editor.putString("userInfoJson", "");
        UniRequestInterceptor.token = "";
        editor.apply();
        // The printer link is torn down only when a connection is recorded, and both the recorded
        // state and the printer connection are reset.
        if (PrinterInfo.isConnect) {
            PrinterInfo.disconnected();
            PrinterKit.disconnect();
        }
    }

    /**
     * Draws a dashed white outline, 2 dp thick, around the guide highlight, pushed out 10 px on
     * each side with 20 px dashes and 20 px gaps. A highlight from (100,300) to (500,400) gets a
     * frame from (90,290) to (510,410).
     */
    private void drawRectangle(Canvas canvas, RectF rectF) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ScreenUtil.dp2px(2));
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
        canvas.drawRect(rectF.left - 10, rectF.top - 10, rectF.right + 10, rectF.bottom + 10, paint);
    }

    public void showGuideView() {
        // The guide is built in a posted task, so the row lookup runs after the current
        // main-thread message instead of inside onResume.
        Handler handler = new Handler();
        handler.post(() -> {
            // Position 5 is the tutorial row; findViewByPosition returns a view only for rows that
            // are currently laid out.
            GuidePage guidePage = GuidePage.newInstance()
                    .addHighLightWithOptions(mLayoutManager.findViewByPosition(5), new HighlightOptions.Builder()
                            .setOnHighlightDrewListener((canvas, rectF) -> drawRectangle(canvas, rectF))
                            .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_tutorial, Gravity.TOP, ScreenUtil.dp2px(5)))
                            .build())
                    .setEverywhereCancelable(false)
                    .setLayoutRes(R.layout.guide_layout_bottom_next_step, R.id.btn_next_step)
                    .setOnLayoutInflatedListener((view, controller) -> {
                        Button mBtnNextStep = view.findViewById(R.id.btn_next_step);
                        // The next-step button only dismisses the guide, since there is a single
                        // page.
                        mBtnNextStep.setOnClickListener(v -> controller.remove());
                    });
            // The guide covers the whole window through the decor view and is keyed to the
            // NewbieGuide library by the label "setting".
            NewbieGuide.with(this)
                    .setLabel("setting")
                    .anchor(getActivity().getWindow().getDecorView())
                    .addGuidePage(guidePage)
                    .show();
        });
    }

    /**
     * This order fixes the indexes that onItemClick switches on and the position 5 the guide
     * highlights, so adding or moving a row means updating both.
     */
    private List<SettingItem> getSettingList(){
        List<SettingItem> list = new ArrayList<>();
        list.add(new SettingItem(R.mipmap.setting_list_icon_printer, R.string.printer));
        list.add(new SettingItem(R.mipmap.setting_list_icon_history, R.string.history));
        list.add(new SettingItem(R.mipmap.setting_list_icon_label_property, R.string.label_property));
        list.add(new SettingItem(R.mipmap.setting_list_icon_property, R.string.property));
        list.add(new SettingItem(R.mipmap.setting_list_icon_industry, R.string.select_industry));
        list.add(new SettingItem(R.mipmap.setting_list_icon_tutorial, R.string.tutorial));
        list.add(new SettingItem(R.mipmap.setting_list_icon_setting, R.string.setting));
        return list;
    }

}
