/*
 * Handles the callbacks of the first-run agreement dialog that LoginActivity shows. Declining only
 * shows a toast and leaves the dialog open. Accepting closes it and records the choice, and each
 * of the two links opens AgreementActivity, with type 101 or 103.
 */
package com.project.aimotech.phomemom110.login;

import android.content.Intent;

import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.AgreementConfirmDialog;
import com.project.aimotech.phomemom110.R;

class AgreementSelectListener implements AgreementConfirmDialog.SelectListener {

    final LoginActivity activity;
    final AgreementConfirmDialog agreementDialog;

    AgreementSelectListener(LoginActivity activity, AgreementConfirmDialog agreementDialog) {
        this.activity = activity;
        this.agreementDialog = agreementDialog;
    }

    @Override
    public void onNegative() {
        ToastUtil.toastCenter(activity, R.string.continue_use_app_tip);
    }

    @Override
    public void onPositive() {
        agreementDialog.dismiss();
        // Setting hasShowAgreement to true in the activity's preferences is what stops
        // LoginActivity.onCreate from showing the dialog again on later launches.
        activity.sp.edit().putBoolean("hasShowAgreement", true).apply();
    }

    @Override
    public void onUserAgreement() {
        activity.startActivity(new Intent(activity, AgreementActivity.class)
                .putExtra("type", 101));
    }

    @Override
    public void onPrivacyPolicy() {
        activity.startActivity(new Intent(activity, AgreementActivity.class)
                .putExtra("type", 103));
    }

}
