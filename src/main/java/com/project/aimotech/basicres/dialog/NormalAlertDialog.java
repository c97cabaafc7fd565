/*
 * Shows a cancelable alert whose content frame animates in on start and out on cancel. Both
 * buttons and the back key go through the overridden cancel(), which only starts the
 * out-animation. The dialog is actually dismissed by the animation listener attached in onCreate,
 * once that animation ends. The ButtonClickListener set through setButtonListener learns which
 * button was pressed. The message view comes from the layout set in onCreate, so setMessage can
 * only find it after the dialog has been created, for example after show().
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.utils.OptAnimationLoader;

public class NormalAlertDialog extends Dialog {

    private AnimationSet mModalOutAnim;
    private AnimationSet mModalInAnim;
    private View         mDialogView;
    private ButtonClickListener confirmListener;


    public NormalAlertDialog(Context context) {
        super(context, R.style.dialog_confirm);
        // The animations are loaded here, before onCreate runs, so they already exist when
        // onCreate attaches the end listener and when onStart plays the in-animation.
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_alert);

        Window mWindow = getWindow();
        if (mWindow != null) {
            // Both animations target the content frame rather than the whole window. If there is
            // no window, mDialogView stays null and neither animation is played.
            mDialogView = mWindow.getDecorView()
                    .findViewById(android.R.id.content);
        }

        // cancel() here only starts the out-animation, so onConfirm runs while the dialog is still
        // visible. The no-tip button makes the same calls in the opposite order.
        findViewById(R.id.knowView).setOnClickListener(v -> {
            cancel();
            if (confirmListener != null) confirmListener.onConfirm();
        });
        findViewById(R.id.noTipView).setOnClickListener(
                v -> {
                    if (confirmListener != null) confirmListener.onNoTip();
                    cancel();
                }
        );


        // Ending the out-animation is the only point where this class really closes the dialog.
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                NormalAlertDialog.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs each time the dialog is started, so every show replays the in-animation.
        if (mDialogView != null) {
            mDialogView.startAnimation(mModalInAnim);
        }
    }

    @Override
    public void cancel() {
        dismissWithAnimation();
    }

    private void dismissWithAnimation() {
        if (mDialogView != null) {
            mDialogView.startAnimation(mModalOutAnim);
        }
    }

    private void init() {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // The casts assume the modal_in and modal_out resources load as AnimationSet instances.
        mModalInAnim  = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
    }

    public void setMessage(int string) {
        ((TextView) findViewById(R.id.tv_msg)).setText(string);
    }

    public void setButtonListener(ButtonClickListener listener) {
        this.confirmListener = listener;
    }

    public interface ButtonClickListener {
        void onConfirm();

        void onNoTip();
    }
}
