/*
 * Home screen with two entries: making a new label and opening templates. The template entry
 * chooses its target from a first-use flag in shared preferences and from whether the request
 * token is empty. showGuide and showFirstGuide are called from elsewhere to lay a one-page guide
 * over the screen. That guide circles the two icons with dashed rings from drawCircle. Both
 * methods need onCreateView to have run, so the icon fields are set, and an attached activity to
 * supply the decor view anchor.
 */
package com.project.aimotech.phomemom110.main.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.interceptor.UniRequestInterceptor;
import com.project.aimotech.basiclib.util.ScreenUtil;
import com.project.aimotech.phomemom110.R;
import com.project.aimotech.phomemom110.main.NewLabelActivity;
import com.project.aimotech.phomemom110.resource.templet.HomeActivity;
import com.project.aimotech.phomemom110.resource.templet.OfflineHomeActivity;
import com.project.aimotech.phomemom110.setting.industry.SelectIndustryActivity;

public class HomeFragment extends Fragment {
    private LinearLayout mLlNew;
    private LinearLayout mLlTemplate;
    private ImageView mIvNew;
    private ImageView mIvTemplate;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_home, null);
        mIvNew = view.findViewById(R.id.iv_new);
        mIvTemplate = view.findViewById(R.id.iv_template);

        mLlNew = view.findViewById(R.id.ll_new);
        mLlNew.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), NewLabelActivity.class);
            startActivity(intent);
        });

        mLlTemplate = view.findViewById(R.id.ll_template);
        mLlTemplate.setOnClickListener(v -> {
            // Mode 0 is MODE_PRIVATE. The key defaults to true, so on a fresh install the first
            // tap counts as the first use.
            SharedPreferences prefs = LibraryKit.getContext().getSharedPreferences("FirstLauncher", 0);
            boolean isFirst = prefs.getBoolean("Templet", true);
            if (isFirst) {
                // The flag is cleared before the activity starts, so only the first tap opens
                // industry selection with the Guide extra; later taps fall through to the token
                // check.
                prefs.edit().putBoolean("Templet", false).apply();
                Intent intent = new Intent(getActivity(), SelectIndustryActivity.class);
                intent.putExtra("Guide", true);
                startActivity(intent);
            } else if (TextUtils.isEmpty(UniRequestInterceptor.token)) {
                Intent intent = new Intent(getActivity(), OfflineHomeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @SuppressLint("CheckResult")
    private void drawCircle(Canvas canvas, RectF rectF) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(ScreenUtil.dp2px(2));
        paint.setColor(Color.parseColor("#ffffff"));
        // The intervals are in pixels: 20px drawn, then a 20px gap, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 0));
        //以目标View的中心点为圆心画一个比View半径大10dp的虚线圆圈
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2 + ScreenUtil.dp2px(10), paint);
    }

    @SuppressLint("ResourceType")
    public void showGuide() {
        HighlightOptions optionsNew = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(this::drawCircle)
                .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_create_new, Gravity.TOP, ScreenUtil.dp2px(16)))
                .build();
        HighlightOptions optionsHome = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(this::drawCircle)
                .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_home, Gravity.LEFT, ScreenUtil.dp2px(10)))
                .build();
        HighlightOptions optionsTemplate = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(this::drawCircle)
                .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_create_new_template, Gravity.BOTTOM, ScreenUtil.dp2px(36)))
                .build();
        NewbieGuide.with(this)
                .setLabel("home")
                .anchor(getActivity().getWindow().getDecorView())
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(mIvNew, HighLight.Shape.CIRCLE, optionsNew)
                        .addHighLightWithOptions(mIvNew, HighLight.Shape.CIRCLE, optionsHome)
                        .setEverywhereCancelable(false)
                        .addHighLightWithOptions(mIvTemplate, HighLight.Shape.CIRCLE, optionsTemplate)
                        .setLayoutRes(R.layout.guide_layout_home_create_new_label, R.id.btn_create_new)
                        .setOnLayoutInflatedListener((view, controller) ->
                                view.findViewById(R.id.btn_create_new).setOnClickListener(v -> {
                                    // controller.remove() takes the guide overlay off the screen.
                                    if (controller != null) {
                                        controller.remove();
                                    }
                                })))
                .show();
    }

    @SuppressLint("ResourceType")
    public void showFirstGuide() {
        HighlightOptions optionsNew = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(this::drawCircle)
                .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_create_new, Gravity.TOP, ScreenUtil.dp2px(16)))
                .build();
        HighlightOptions optionsTemplate = new HighlightOptions.Builder()
                .setOnHighlightDrewListener(this::drawCircle)
                .setRelativeGuide(new RelativeGuide(R.layout.guide_layout_create_new_template, Gravity.BOTTOM, ScreenUtil.dp2px(36)))
                .build();
        NewbieGuide.with(this)
                .setLabel("home")
                .anchor(getActivity().getWindow().getDecorView())
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(mIvNew, HighLight.Shape.CIRCLE, optionsNew)
                        .setEverywhereCancelable(false)
                        .addHighLightWithOptions(mIvTemplate, HighLight.Shape.CIRCLE, optionsTemplate)
                        .setLayoutRes(R.layout.guide_layout_empty, R.id.view)
                        .setOnLayoutInflatedListener((view, controller) ->
                                view.findViewById(R.id.view).setOnClickListener(v -> {
                                    controller.remove();
                                })))
                .show();
    }

}
