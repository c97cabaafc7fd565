/*
 * Shows a full-screen popup for sharing a template: its thumbnail and name, four share targets and
 * a cancel action. A share target only reports its SHARE_TYPE_* code to the listener; it neither
 * closes the popup nor starts loading. The caller drives the loading phase. showLoading swaps the
 * share row for a panel with an animated GIF, and loadingComplete puts a finished image in its
 * place. dismiss restores the share row, so the same instance can be shown again.
 */
package com.project.aimotech.basicres.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.util.GlideUtil;
import com.project.aimotech.basicres.R;

public class ShareTemplateDialog extends PopupWindow {

    /**
     * May be null, in which case share taps do nothing.
     */
    private onShareClickListener listener;
    /**
     * Codes passed to onShareClick, one per share target; each value is distinct.
     */
    public static final int SHARE_TYPE_QQ       = 101;
    public static final int SHARE_TYPE_WECHAT   = 102;
    public static final int SHARE_TYPE_DINGDING = 103;
    public static final int SHARE_TYPE_SMS      = 104;

    private ViewGroup llShareItems;
    private ViewGroup llLoading;
    private TextView  tvLoadingTip;
    private ImageView ivLoading;
    private Templet   mTemple;

    public ShareTemplateDialog(Context context,Templet templet) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_share_template, null, false);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));

        // With a background drawable, outside touches and focus enabled, touching outside the
        // popup or pressing back can close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);




        // The template and the content view are both set before initViews, which reads mTemple and
        // looks up views through getContentView().
        mTemple = templet;
        setContentView(rootView);
        initViews();
    }




    private void initViews() {
        // With no template, no views are looked up and no click handlers are attached.
        if (mTemple == null) {
            return;
        }
        ImageView ivTemplateImg  = (ImageView) getContentView().findViewById(R.id.iv_thumb);
        TextView tvTemplateName  = (TextView) getContentView().findViewById(R.id.tv_template_name);
        TextView tvCancel        = (TextView) getContentView().findViewById(R.id.tv_cancel);
        TextView tvShareWX = (TextView) getContentView().findViewById(R.id.tv_wechat);
        TextView tvShareDingDing = (TextView) getContentView().findViewById(R.id.tv_dingding);
        TextView tvShareSMS = (TextView) getContentView().findViewById(R.id.tv_sms);
        TextView tvShareQQ = (TextView) getContentView().findViewById(R.id.tv_qq);
        llShareItems = (ViewGroup) getContentView().findViewById(R.id.ll_share_items);
        llLoading    = (ViewGroup) getContentView().findViewById(R.id.ll_loading);
        tvLoadingTip = (TextView) getContentView().findViewById(R.id.tv_loading_tip);
        ivLoading    = (ImageView) getContentView().findViewById(R.id.iv_loading);


        GlideUtil.loadFromUrl(mTemple.thumbUrl,ivTemplateImg);
        tvTemplateName.setText(mTemple.name);

        tvShareWX.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick(SHARE_TYPE_WECHAT);
            }
        });
        tvShareDingDing.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick(SHARE_TYPE_DINGDING);
            }
        });
        tvShareSMS.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick(SHARE_TYPE_SMS);
            }
        });
        tvShareQQ.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareClick(SHARE_TYPE_QQ);
            }
        });
        // Cancel goes through the overridden dismiss, so the share row is restored as well.
        tvCancel.setOnClickListener(v ->  dismiss());
    }




    /**
     * The loading text is read from the library-wide context, not from the context the popup was
     * built with.
     */
    public void showLoading() {
        llShareItems.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        GlideUtil.loadGifFromLocal(R.mipmap.share_loading_gif, ivLoading);
        tvLoadingTip.setText(LibraryKit.getContext().getString(R.string.generating_sharable_password));
    }

    public void resetView() {
        // The image set by loadingComplete stays in place, but the next showLoading loads the GIF
        // into that view again.
        llShareItems.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // Resetting before closing means the next show starts on the share row, not the loading
        // panel.
        resetView();
        super.dismiss();
    }

    public void loadingComplete() {
        // Replaces the loading GIF with a completion image; the tip text stays unchanged.
        ivLoading.setImageResource(R.mipmap.share_generate_tag_complete);
    }

    public void setOnShareClickListener(onShareClickListener onShareClickListener) {
        listener = onShareClickListener;
    }

    public interface onShareClickListener {
        void onShareClick(int shareType);
    }

}
