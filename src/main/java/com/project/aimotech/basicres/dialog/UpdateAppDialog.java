/*
 * Shows an update prompt with a title, a message, confirm text, an optional close button, and
 * animated entrance and exit. The texts and the force flag are read once in onCreate, so
 * setBasicText and isForceUpdate take effect only when called before the dialog is first shown.
 * Close, confirm and cancel all run the exit animation, and the dialog is dismissed when that
 * animation ends. Close and confirm notify ConfirmClickListener first.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.utils.OptAnimationLoader;

public class UpdateAppDialog extends Dialog {
    /**
     * Root content view that both animations run on; it stays null when there is no window, and
     * then neither animation runs.
     */
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private TextView messageView;
    private TextView titleView;
    private ImageView closeView;
    private String message = "";
    private String title = "";
    private String confirm = "";
    /**
     * When true, the close button is hidden.
     */
    private boolean force = false;
    private ConfirmClickListener listener;
    private Button confirmView;
    private View contentView;

    /**
     * 构造方法
     *
     * @param context context
     */
    public UpdateAppDialog(Context context) {
        // init loads the animations in the constructor, so they exist before onCreate attaches the
        // exit listener.
        super(context, R.style.Dialog_Alert_Theme);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        Window window = getWindow();
        if (window != null) {
            // android.R.id.content is the parent of the inflated layout, so animating it moves all
            // of the dialog's content.
            mDialogView = window.getDecorView().findViewById(android.R.id.content);
        }
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        if (mDialogView != null) {
            // The entrance plays each time the dialog starts.
            mDialogView.startAnimation(mModalInAnim);
        }
    }

    public UpdateAppDialog setBasicText(String title, String message, String confirm) {
        this.message = message;
        this.title = title;
        this.confirm = confirm;
        return this;
    }

    /**
     * Builder-style setters return this so calls can be chained before show().
     */
    public UpdateAppDialog isForceUpdate(boolean force) {
        this.force = force;
        return this;
    }

    /**
     * 查找控件
     */
    private void initView() {
        messageView = (TextView) findViewById(R.id.msgView);
        titleView = (TextView) findViewById(R.id.titleView);
        confirmView = (Button) findViewById(R.id.confirmView);
        closeView = (ImageView) findViewById(R.id.closeView);
        contentView = (View) findViewById(R.id.contentView);
    }

    /**
     * 加载数据
     */
    private void initData() {
        messageView.setText(message);
        titleView.setText(title);
        confirmView.setText(confirm);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The content width is the screen width less ScreenUtil.dp2px(100).
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(100.0F);
        contentView.setLayoutParams(params);
        if (force) {
            // With force set, the only button left is confirm, though cancel() still runs the exit
            // animation.
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听
     */
    private void initListener() {
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The actual dismissal happens here, after the exit animation, not in the click
                // handlers.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        closeView.setOnClickListener(v -> {
            // The listener runs before the exit animation starts.
            if (listener != null) {
                listener.onClose();
            }
            dismissWithAnimation();
        });

        confirmView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            dismissWithAnimation();
        });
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
        // Touching outside does nothing, but the back key still cancels.
        setCanceledOnTouchOutside(false);
        // The casts need the loaded resources to be AnimationSets; anything else throws
        // ClassCastException.
        mModalInAnim =  (AnimationSet) OptAnimationLoader.loadAnimation(getContext(),  R.anim.modal_in);
        mModalOutAnim =  (AnimationSet) OptAnimationLoader.loadAnimation(getContext(),  R.anim.modal_out);
    }

    public UpdateAppDialog addConfirmClickListener(ConfirmClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ConfirmClickListener {

        void onConfirm();

        void onClose();
    }

}
