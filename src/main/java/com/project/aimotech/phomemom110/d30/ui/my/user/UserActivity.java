/*
 * Shows the user's profile and a settings menu. onCreate loads the saved print concentration and
 * language into static fields and builds the six-entry menu from them. It then either shows a
 * login prompt when no token is held or fetches the user's info to fill in the name and avatar.
 * Menu clicks open the printer list after Bluetooth and location permission checks, or open help,
 * a concentration picker, a language picker or the about page; the two pickers update the menu
 * text and save the choice to the default SharedPreferences. Logging out clears the stored account
 * data and the request token, disconnects a connected printer, and restarts at the login screen.
 */
package com.project.aimotech.phomemom110.d30.ui.my.user;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.constant.RequestCode;
import com.project.aimotech.basiclib.http.api.user.UserApi;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.callback.ApiCallbackWithErrorMessage;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.printer.PrinterInfo;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.bluetooth.BluetoothKit;
import com.project.aimotech.phomemom110.d30.D30Constant;
import com.project.aimotech.phomemom110.d30.R;
import com.project.aimotech.phomemom110.d30.common.D30StateActivity;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.ui.my.AboutActivity;
import com.project.aimotech.phomemom110.d30.ui.my.help.D30TutorialActivity;
import com.project.aimotech.phomemom110.d30.ui.my.printer.D30PrinterListActivity;
import com.project.aimotech.phomemom110.d30.widget.ConcentrationSelectDialog;
import com.project.aimotech.phomemom110.d30.widget.LanguageDialog;
import com.project.aimotech.printer.PrinterKit;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的Activity
 */
public class UserActivity extends D30StateActivity {

    /**
     * These are public static fields, so other classes can read them; initData reloads both from
     * preferences each time onCreate runs.
     */
    public static int mCurrentPrintConcentration;
    /**
     * 0 means no language has been chosen yet; getLanguageName then derives one from the system
     * locale.
     */
    public static int mCurrentLanguage;

    private TextView mTvName;
    private ImageView mIvAvatar;
    private RecyclerView mRvMenu;
    private UserMenuAdapter mAdapter;
    private TextView mTvLogOut;
    /**
     * Set only when a language is picked, and then passed to LocaleUtil.saveLocale.
     */
    Locale mLocale;
    private SharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d30_activity_user);
        initToolBar();
        setTitle(getString(R.string.d30_mine));
        // initData must run before initViews because the menu labels built there read the
        // concentration and language fields; loadData runs last because it writes into the views
        // that initViews looks up.
        initData();
        initViews();
        loadData();
    }

    private void loadData() {
        UserApi userApi = new UserApi();
        // An empty token is treated as logged out: the name becomes a login link and the logout
        // button is hidden.
        if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
            mTvName.setText(R.string.login);
            mTvLogOut.setVisibility(View.GONE);
            // The clear-task and new-task flags start the login screen in a fresh task, so
            // pressing Back does not return here.
            mTvName.setOnClickListener(v -> {
                //跳转到登录页面
                ARouter.getInstance()
                        .build("/app/LoginActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
                        .navigation();
                finish();
            });
        } else {
            // Exceptions and failures are ignored, which leaves the name and avatar unchanged.
            userApi.getUserInfo(new ApiCallbackWithErrorMessage<UserInfo>() {
                @Override
                public void onException(Throwable cause) {

                }

                @Override
                public void onSuccess(UserInfo data) {
                    if (data == null) {
                        return;
                    }
                    // The displayed name is chosen in order of priority: the name, else the mobile
                    // number, else the email, even when the email is empty as well.
                    if (!TextUtils.isEmpty(data.getName())) {
                        mTvName.setText(data.getName());
                    } else {
                        if (!TextUtils.isEmpty(data.getMobile())) {
                            mTvName.setText(data.getMobile());
                        } else {
                            mTvName.setText(data.getEmail());
                        }
                    }
                    if (TextUtils.isEmpty(data.getAvatar())) {
                        mIvAvatar.setImageResource(R.mipmap.d30_default_user_avatar);
                    } else {
                        GlideUtil.loadFromUrl(data.getAvatar(), mIvAvatar);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
    }

    private void initData() {
        mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // Standard concentration and language 0 are used when nothing has been saved yet.
        mCurrentPrintConcentration = mSp.getInt("KEY_PRINT_CONCENTRATION", D30Constant.TYPE_CONCENTRATION_STANDARD);
        mCurrentLanguage = mSp.getInt("KEY_LANGUAGE", 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.d30_activity_silent_anim, R.anim.d30_activity_out_anim);
    }

    private List<UserMenuAdapter.MenuItem> initMenuItems() {
        List<UserMenuAdapter.MenuItem> items = new ArrayList<>();
        // The order here fixes the positions that onClickMenu switches on: 0 printer, 1 help, 2
        // setting, 3 concentration, 4 language, 5 about. Reordering the entries means changing
        // those cases, and position 2 has no case there.
        items.add(new UserMenuAdapter.MenuItem(getString(R.string.d30_printer), R.mipmap.d30_icon_user_menu_printer));
        items.add(new UserMenuAdapter.MenuItem(getString(R.string.d30_advice_and_feedback), R.mipmap.d30_icon_user_menu_help));
        items.add(new UserMenuAdapter.MenuItem(getString(R.string.d30_setting), R.mipmap.d30_icon_user_menu_setting, false));
        items.add(new UserMenuAdapter.MenuItem(getString(R.string.d30_printer_concentration), getPrintConcentrationName()));
        items.add(new UserMenuAdapter.MenuItem(getString(R.string.d30_language), getLanguageName()));
        // The version label is a fixed string rather than a value read from the package.
        items.add(new UserMenuAdapter.MenuItem(getString(R.string.d30_about_system), "V2.2.3"));
        return items;
    }

    private String getPrintConcentrationName() {
        switch (mCurrentPrintConcentration) {
            case D30Constant.TYPE_CONCENTRATION_STANDARD:
                return getString(R.string.d30_standard);
            case D30Constant.TYPE_CONCENTRATION_LIGHT:
                return getString(R.string.d30_light);
            case D30Constant.TYPE_CONCENTRATION_STRONG:
                return getString(R.string.d30_strong);
            // Unknown saved values are displayed as standard.
            default:
                return getString(R.string.d30_standard);
        }
    }

    /**
     * 获取当前语言
     */
    private String getLanguageName() {
        // Language 0 is resolved from the system locale and written only to the field, not to
        // preferences. zh with country CN gives simplified Chinese, any other zh country gives
        // traditional, and any other language gives English; for example zh-TW leads to
        // traditional.
        if (mCurrentLanguage == 0) {
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if ("zh".equals(language)) {
                String country = locale.getCountry();
                // getCountry normally returns upper-case codes such as CN, so the value is
                // lower-cased before the comparison.
                String nowCountry = country.toLowerCase();
                if ("cn".equals(nowCountry)) {
                    mCurrentLanguage = D30Constant.TYPE_SIMPLIFIED_CHINESE;
                } else {
                    mCurrentLanguage = D30Constant.TYPE_TRADITIONAL_CHINESE;
                }

            } else {
                mCurrentLanguage = D30Constant.TYPE_ENGLISH;
            }
        }
        switch (mCurrentLanguage) {
            case D30Constant.TYPE_SIMPLIFIED_CHINESE:
                return getString(R.string.d30_simplified_chinese);
            case D30Constant.TYPE_TRADITIONAL_CHINESE:
                return getString(R.string.d30_traditional_chinese);
            case D30Constant.TYPE_ENGLISH:
                return "English";
            default:
                return getString(R.string.d30_simplified_chinese);
        }
    }

    @Override
    protected int getLeftIconResourceId() {
        return com.project.aimotech.basicres.R.mipmap.toolbar_icon_close;
    }

    private void initViews() {

        setTitle(R.string.d30_mine);
        mTvName = findViewById(R.id.tv_name);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mRvMenu = findViewById(R.id.rv_menu);
        mTvLogOut = findViewById(R.id.btn_logout);
        mTvLogOut.setOnClickListener(v -> {
            // Logging out requires confirmation; the negative button only closes the dialog.
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitleVisible(false);
            dialog.setMessage(R.string.d30_confirm_log_out);
            dialog.setPositiveTextColor(getResources().getColor(R.color.d30_colorAccent));
            dialog.setSelectListener(new ConfirmDialog.SelectListener() {
                @Override
                public void onNegative() {
                    dialog.dismiss();
                }

                @Override
                public void onPositive() {
                    // logout clears the token before navigating, so the login screen starts with
                    // the user logged out.
                    logout();
                    //跳转到登录页面
                    ARouter.getInstance()
                            .build("/app/LoginActivity")
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation();
                    finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        });
        mRvMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new UserMenuAdapter(this, initMenuItems()) {

            @Override
            void onClickMenu(int positionInGroup) {
                switch (positionInGroup) {
                    case 0:
                        if (BluetoothKit.isBluetoothEnable()) {
                            // Location permission is checked before the printers are listed; the
                            // answer arrives in onRequestPermissionsResult, which opens the list
                            // if permission is granted.
                            if (ActivityCompat.checkSelfPermission(LibraryKit.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(UserActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                            } else {
                                startActivity(new Intent(UserActivity.this, D30PrinterListActivity.class));
                            }
                        } else {
                            // When Bluetooth is off, the system enable dialog is shown instead,
                            // and the printer list is not opened from this branch.
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, RequestCode.REQUEST_CODE_BLUETOOTH);
                        }
                        break;
                    case 1:
                        startActivity(new Intent(UserActivity.this, D30TutorialActivity.class));
                        MobclickAgent.onEvent(UserActivity.this, "D30_ac_help");
                        break;
                    case 3:
                        ConcentrationSelectDialog concentrationSelectDialog = new ConcentrationSelectDialog(UserActivity.this, concentration -> {
                            // Any value other than light or strong is shown as standard, which
                            // matches getPrintConcentrationName.
                            if (D30Constant.TYPE_CONCENTRATION_LIGHT == concentration) {
                                updateSubItemExtraInfo(positionInGroup, getString(R.string.d30_light));
                            } else if (D30Constant.TYPE_CONCENTRATION_STRONG == concentration) {
                                updateSubItemExtraInfo(positionInGroup, getString(R.string.d30_strong));
                            } else {
                                updateSubItemExtraInfo(positionInGroup, getString(R.string.d30_standard));
                            }
                            // The static field and the preference are updated together, so a later
                            // onCreate reads back the same value.
                            mCurrentPrintConcentration = concentration;
                            mSp.edit().putInt("KEY_PRINT_CONCENTRATION", concentration).apply();
                        });
                        concentrationSelectDialog.show();
                        break;
                    case 4:
                        //显示语言选择对话框
                        LanguageDialog languageDialog = new LanguageDialog(UserActivity.this, locale_type -> {
                            // The comparison uses the saved value rather than mCurrentLanguage, so
                            // picking the language derived from the system while nothing is saved
                            // (0) still applies it.
                            int currentLocal = mSp.getInt("KEY_LANGUAGE", 0);
                            if (currentLocal == locale_type) {
                                return;
                            }
                            // Any type other than simplified or traditional Chinese falls through
                            // to English.
                            if (locale_type == D30Constant.TYPE_SIMPLIFIED_CHINESE) {
                                updateSubItemExtraInfo(positionInGroup, getString(R.string.d30_simplified_chinese));
                                LocaleUtil.setLanguage(UserActivity.this, "zh", "cn");
                                mLocale = Locale.SIMPLIFIED_CHINESE;
                            } else if (locale_type == D30Constant.TYPE_TRADITIONAL_CHINESE) {
                                updateSubItemExtraInfo(positionInGroup, getString(R.string.d30_traditional_chinese));
                                LocaleUtil.setLanguage(UserActivity.this, "zh", "hk");
                                mLocale = new Locale("zh", "hk");
                            } else {
                                updateSubItemExtraInfo(positionInGroup, "English");
                                LocaleUtil.setLanguage(UserActivity.this, "en", "us");
                                mLocale = new Locale("en", "us");
                            }
                            mCurrentLanguage = locale_type;
                            mSp.edit().putInt("KEY_LANGUAGE", mCurrentLanguage).apply();
                            LocaleUtil.saveLocale(mLocale);

                            // Restarts the app at the editor in a cleared task, so its screens are
                            // created again under the new locale.
                            Intent intent = new Intent(UserActivity.this, D30EditorActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            MobclickAgent.onEvent(UserActivity.this, "D30_ac_lauguage_change");
                        });
                        languageDialog.show();
                        break;
                    case 5:
                        startActivity(new Intent(UserActivity.this, AboutActivity.class));
                        break;
                }
            }
        };
        mRvMenu.setAdapter(mAdapter);
    }

    /**
     * 注销登录
     */
    final void logout() {
        // Account fields are overwritten with empty or zero values rather than removed.
        SharedPreferences sharedPreferences = LibraryKit.getContext().getSharedPreferences("basic_info_sp", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("userToken", "");
        edit.putString("userAccount", "");
        edit.putBoolean("isNewUser", false);
        edit.putBoolean("uploadDownloadTempletsComplete", false);
        edit.putBoolean("uploadUserTempletsComplete", false);
        edit.putLong("lastUserTempletsId", 0);
        edit.putLong("lastDownloadTempletId", 0);
        edit.putString("userInfoJson", "");
        // The in-memory token takes effect at once, while apply writes the preferences
        // asynchronously.
        UniRequestInterceptor.token = "";
        edit.apply();
        //注销登录的时候，清除本地打印机数据，退出打印机连接
        if (PrinterInfo.isConnect) {
            PrinterInfo.disconnected();
            PrinterKit.disconnect();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //获得定位权限后，打开打印机列表
        if (requestCode == PERMISSION_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(UserActivity.this, D30PrinterListActivity.class));
        }
    }
}
