/*
 * Base activity for the app's screens. On creation it lets content draw under the status and
 * navigation bars, paints both bars with theme_accent, and wraps its base context so resources use
 * the locale from LocaleUtil. It also offers helpers for a toolbar with an auto-sized title and
 * right-side icons, a lazily created loading dialog, the soft keyboard, and runtime permissions.
 * Permission results pass from onRequestPermissionsResult through EasyPermissions into a private
 * callback object, which forwards them to the overridable onPermissionsGranted and
 * onPermissionsDenied. The default denial handler can open the app's system settings page.
 * initToolBar must run after the content view is set, because it looks the toolbar up in the view
 * tree.
 */
package com.project.aimotech.basicres.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;

import com.project.aimotech.basiclib.util.LocaleUtil;
import com.project.aimotech.basiclib.util.StatusBarUtil;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.dialog.LoadingDialog;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class BaseActivity extends AppCompatActivity {

    /**
     * These toolbar fields are filled by initToolBar and stay null when the layout has no
     * R.id.toolbar, so setToobarColor, getTitles and addRightIcon need a successful initToolBar
     * first.
     */
    protected Toolbar mToolbar;
    protected AppCompatTextView mTvTitle;
    protected ImageView mIvLeftIcon;
    private LinearLayout mLlRight;

    /**
     * Request codes for requestPermissions. onPermissionsDenied matches them to choose its
     * explanation text; any other code gets an empty message.
     */
    protected final int PERMISSION_WRITE = 0x6A01;
    protected final int PERMISSION_CAMERA = 0x6402;
    protected final int PERMISSION_LOCATION = 0x1003;

    /**
     * Created on first use by getLoadingDialog or showLoading and shared by both, so the same
     * instance is shown and hidden.
     */
    private LoadingDialog mLoadingDialog;

    public LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        return mLoadingDialog;
    }

    protected void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created or it is already hidden, so it can be called
     * unconditionally once work completes.
     */
    protected void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it does not stay attached to the destroyed
        // activity's window; the reference is cleared only in that case.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside onCreate, so a subclass that calls super first gets the bar styling before
        // it sets its content.
        initStatus();
    }

    @SuppressLint("NewApi")
    protected void initStatus() {
        // These layout flags let the content extend under the status and navigation bars with
        // stable insets. Both bars are then painted theme_accent, and StatusBarUtil switches the
        // status bar to its dark mode.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(option);
        getWindow().setStatusBarColor(getResources().getColor(R.color.theme_accent));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_accent));
        StatusBarUtil.setDarkMode(this);
    }

    protected void initToolBar() {
        // Returns quietly when the layout has no toolbar, leaving every toolbar field null.
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        // An empty built-in title keeps the action bar from showing text of its own; the visible
        // title lives in tv_toolbar_title.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mTvTitle = mToolbar.findViewById(R.id.tv_toolbar_title);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // The title shrinks uniformly from 19sp down to 12sp, in 1sp steps, to fit its bounds.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mTvTitle,12, 19, 1, TypedValue.COMPLEX_UNIT_SP);

        mIvLeftIcon = mToolbar.findViewById(R.id.iv_back);
        mLlRight = mToolbar.findViewById(R.id.ll_right);
        // The back icon goes through onBackPressed, so a subclass's own back handling also applies
        // to this icon.
        mIvLeftIcon.setOnClickListener((v) -> onBackPressed());
        // Starts with the activity's current title.
        mTvTitle.setText(getTitle());
    }

    protected void setToobarColor(int color) {
        mToolbar.setBackgroundColor(color);
    }

    /**
     * Writes only to the custom title view and does nothing before initToolBar has found it.
     */
    protected void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Updates the activity title first, then the custom view through the String overload;
        // getString throws if titleId is not a string resource.
        super.setTitle(titleId);
        setTitle(getString(titleId));
    }

    protected String getTitles() {
        return mTvTitle.getText().toString();
    }

    protected void addRightIcon(View view) {
        addRightIcon(view, getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size));
    }

    /**
     * Each added view gets the touch-area padding on all sides, a fixed height and a wrapping
     * width. ImageViews are also set to centre-crop with adjusted bounds so icons of different
     * sizes fill that height. Views are appended to ll_right in call order.
     */
    protected void addRightIcon(View view, int height) {
        int padding = getResources().getDimensionPixelSize(R.dimen.common_touch_area_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            ((ImageView) view).setAdjustViewBounds(true);
        }
        view.setPadding(padding, padding, padding, padding);
        mLlRight.addView(view, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back through mPermissionCallbacks with
        // the granted and denied lists for this requestCode.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mPermissionCallbacks);
    }

    /**
     * Adapter that routes EasyPermissions callbacks to this activity's public methods, so
     * subclasses override those instead of implementing the interface.
     */
    private EasyPermissions.PermissionCallbacks mPermissionCallbacks = new EasyPermissions.PermissionCallbacks() {
        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            BaseActivity.this.onPermissionsGranted(requestCode, perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            BaseActivity.this.onPermissionsDenied(requestCode, perms);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        }
    };

    /**
     * Hook for subclasses. perms is null when requestPermissions finds everything already granted.
     */
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only when at least one permission is permanently denied,
        // because the system will no longer prompt for it; ordinary denials end here without any
        // UI.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String perminssionMessage = "";
            switch (requestCode) {
                case PERMISSION_CAMERA:
                    perminssionMessage = getString(R.string.permission_camera);
                    break;
                case PERMISSION_WRITE:
                    perminssionMessage = getString(R.string.permission_write);
                    break;
                case PERMISSION_LOCATION:
                    perminssionMessage = getString(R.string.permission_location);
                    break;
            }
            showDeniedDialog(perminssionMessage);
        }
    }

    protected void showDeniedDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        // Confirm opens the app's settings page and cancel just closes. The dialog is not
        // cancelable, so the user must press one of the two buttons.
        builder.setPositiveButton(getString(R.string.base_res_confirm), (dialog, which) -> {
            toSetting(this);
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setCancelable(false);
        builder.show();
    }

    public void toSetting(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK lets the intent start from whatever Context is passed in, not only from an
        // activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 on, the application details settings action is used; the else branch targets
        // an older installed-app details screen and passes the package name as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    protected void requestPermissions(int requestCode, String[] perms, int rationale) {
        // If everything is already granted, the request is skipped and onPermissionsGranted is
        // called directly with null perms. Otherwise EasyPermissions shows the rationale string
        // when needed and reports back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, perms)) {
            onPermissionsGranted(requestCode, null);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, perms)
                    .setRationale(getResources().getString(rationale))
                    .setPositiveButtonText(R.string.base_res_confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .build());
        }
    }

    protected void requestInput(EditText editText) {
        // Focus must be on the field before showSoftInput, otherwise the input method has no
        // target view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard closes whichever field holds
            // focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the activity reads any resources, so strings load in
        // LocaleUtil's language from the first layout on.
        super.attachBaseContext(getWrapContext(newBase));
    }

    /**
     * Changes the configuration of the given context's own Resources in place and returns that
     * same context rather than a new one. On API 24 and later it calls setLocale; earlier releases
     * set the locale field directly.
     */
    private Context getWrapContext(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(LocaleUtil.getLocale());
        } else {
            configuration.locale = LocaleUtil.getLocale();
        }
        resources.updateConfiguration(configuration, dm);

        return context;
    }
}
