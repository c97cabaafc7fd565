/*
 * Modal image banner with a close button. Callers pass a drawable and a close-icon position. When
 * the dialog is first shown, it sizes the image to the screen width minus 100dp at the drawable's
 * aspect ratio and moves the close icon to a top corner or the bottom centre. Opening plays
 * modal_in from onStart. Closing, by the close icon or by cancel(), plays modal_out and dismisses
 * only when that animation ends. setDrawable must be called before the first show because the
 * sizing runs once in onCreate, and clicks are reported through OnCloseListener.
 */
package com.project.aimotech.basicres.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.basicres.R;
import com.project.aimotech.basicres.utils.OptAnimationLoader;

public class AdBannerDialog extends Dialog {

    /**
     * Close-icon placement set by setDrawable: 0 top right, 1 top left, 2 bottom centre. Any other
     * value leaves the icon untranslated.
     */
    private int position = 0;//close icon position

    private Drawable adDrawable;
    private OnCloseListener listener;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    private ImageView adImageView;
    private ImageView closeView;
    private RelativeLayout adLayoutView;

    private View mDialogView;
    private String bannerUrl = "";

    public AdBannerDialog(Context context) {
        super(context, R.style.Dialog_Alert_Theme);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_ad_banner);
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // The content frame is the view animated in and out, so the whole layout moves as one.
            mDialogView = decorView.findViewById(android.R.id.content);
        }
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        if (mDialogView != null) {
            mDialogView.startAnimation(mModalInAnim);
        }
    }

    /**
     * Plays the exit animation; the dialog is dismissed once the animation finishes.
     */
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
        // Back presses still cancel, which goes through the animated cancel(), but taps outside do
        // nothing.
        setCanceledOnTouchOutside(false);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
    }

    private void initView() {
        adImageView = (ImageView) findViewById(R.id.adBannerView);
        closeView = (ImageView) findViewById(R.id.closeView);
        adLayoutView = (RelativeLayout) findViewById(R.id.adLayoutView);
    }

    private void initData() {
        if (adImageView != null && closeView != null && adDrawable != null) {
            int defaultWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(100);
            int drawableWidth = adDrawable.getIntrinsicWidth();
            int drawableHeight = adDrawable.getIntrinsicHeight();

            // Height follows the drawable's ratio. For example, a 400×600 drawable gives a scale
            // of 1.5, so if defaultWidth comes to 800 px the image view becomes 800×1200 px; ceil
            // rounds any fraction up.
            float scale = 1.0f * drawableHeight / drawableWidth;
            int defaultHeight = (int) Math.ceil(scale * defaultWidth);

            ViewGroup.LayoutParams params = adImageView.getLayoutParams();
            params.width = defaultWidth;
            params.height = defaultHeight;
            adImageView.setLayoutParams(params);
            adImageView.setImageDrawable(adDrawable);

            setClosePosition();
        }
    }

    private void initListener() {
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Real dismissal waits for the exit animation to finish, so the views stay visible
                // while it plays.
                AdBannerDialog.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        closeView.setOnClickListener(v -> {
            // The listener is told first, then the exit animation starts, and dismissal follows
            // when it ends.
            if (listener != null) listener.onClose();
            dismissWithAnimation();
        });

        adImageView.setOnClickListener(v -> {
            // A banner tap only notifies the listener and leaves the dialog open.
            if (listener != null) listener.onBannerClick();
        });
    }

    private void setClosePosition() {
        if (adDrawable != null) {
            // Recomputes the same width and height as initData so the icon offsets and container
            // size match the image.
            int defaultWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(100);
            int drawableWidth = adDrawable.getIntrinsicWidth();
            int drawableHeight = adDrawable.getIntrinsicHeight();

            float scale = 1.0f * drawableHeight / drawableWidth;
            int defaultHeight = (int) Math.ceil(scale * defaultWidth);

            // With defaultWidth 800 px and defaultHeight 1200 px, case 2 shifts the icon to X =
            // 400 px − 15dp and Y = 1200 px − 15dp, near the bottom middle of the image; cases 0
            // and 1 lift it 15dp above the top edge.
            switch (position) {
                case 0:
                    closeView.setTranslationX(defaultWidth - ScreenUtil.dp2px(15));
                    closeView.setTranslationY(ScreenUtil.dp2px(-15));
                    break;
                case 1:
                    closeView.setTranslationX(ScreenUtil.dp2px(-15));
                    closeView.setTranslationY(ScreenUtil.dp2px(-15));
                    break;
                case 2:
                    closeView.setTranslationX(1.0f * defaultWidth / 2 + ScreenUtil.dp2px(-15));
                    closeView.setTranslationY(defaultHeight + ScreenUtil.dp2px(-15));
                    break;
            }

            ViewGroup.LayoutParams params = adLayoutView.getLayoutParams();
            // The container is 30dp wider and 60dp taller than the image, leaving room for the
            // close icon that is moved past the image edges.
            params.width = defaultWidth + ScreenUtil.dp2px(30);
            params.height = defaultHeight + ScreenUtil.dp2px(60);
            adLayoutView.setLayoutParams(params);
        }
    }

    /**
     * @param position 1=LT  0=RT   2=BT
     */
    public AdBannerDialog setDrawable(Drawable drawable, int position) {
        // Only stored here. The values take effect in onCreate, so changing them after the first
        // show does not resize the banner.
        this.adDrawable = drawable;
        this.position = position;
        return this;
    }

    public AdBannerDialog setCloseListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCloseListener {
        void onBannerClick();

        void onClose();
    }
}
