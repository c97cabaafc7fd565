/*
 * Consent dialog whose two buttons and two links each forward to one SelectListener method. None
 * of them dismisses the dialog, so the listener decides when to close it, and taps outside are
 * ignored.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.project.aimotech.basicres.R;

public class AgreementConfirmDialog extends Dialog {

    /**
     * May stay null, in which case every click in the dialog is ignored.
     */
    private SelectListener mSelectListener;
    public AgreementConfirmDialog(Context context) {
        super(context, R.style.dialog_confirm);
        setContentView(R.layout.dialog_agreement_confirm);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_negative).setOnClickListener(v -> {
            if (mSelectListener != null){
                mSelectListener.onNegative();
            }
        });

        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            if (mSelectListener != null){
                mSelectListener.onPositive();
            }
        });

        findViewById(R.id.tv_user_agreement).setOnClickListener(v -> {
            if (mSelectListener != null){
                mSelectListener.onUserAgreement();
            }
        });

        findViewById(R.id.tv_privacy_policy).setOnClickListener(v -> {
            if (mSelectListener != null){
                mSelectListener.onPrivacyPolicy();
            }
        });
    }

    public void setSelectListener(SelectListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    public interface SelectListener {
        void onNegative();

        void onPositive();

        void onUserAgreement();

        void onPrivacyPolicy();
    }
}
