/*
 * Stand-in for the NewbieGuide library's controller (com.app.hubert.guide; no registry serves it).
 * show() puts the first page over the anchor, once per label (kept in SharedPreferences) unless
 * alwaysShow; a click-to-dismiss view, or a tap anywhere on an everywhere-cancelable page, moves to
 * the next page, and after the last one the guide is removed.
 */
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.model.GuidePage;

public class Controller {

    private static final String PREFERENCES = "NewbieGuide";

    private final Builder builder;
    private final Activity activity;
    private GuideLayout current;
    private int currentIndex = -1;

    Controller(Builder builder) {
        this.builder = builder;
        this.activity = builder.activity != null ? builder.activity : builder.fragment.getActivity();
    }

    public void show() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        String key = String.valueOf(builder.label);
        if (!builder.alwaysShow && preferences.getBoolean(key, false)) {
            return;
        }
        if (builder.pages.isEmpty()) {
            return;
        }
        preferences.edit().putBoolean(key, true).apply();
        showPage(0);
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onShowed(this);
        }
    }

    public void showPage(int index) {
        if (index < 0 || index >= builder.pages.size()) {
            return;
        }
        detach();
        GuidePage page = builder.pages.get(index);
        View anchor = builder.anchor != null ? builder.anchor : activity.getWindow().getDecorView();
        current = new GuideLayout(activity, page, this);
        currentIndex = index;
        ((ViewGroup) anchor).addView(current, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        current.inflatePage();
    }

    public void remove() {
        if (detach() && builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }

    void next() {
        if (currentIndex + 1 < builder.pages.size()) {
            showPage(currentIndex + 1);
        } else {
            remove();
        }
    }

    private boolean detach() {
        if (current == null) {
            return false;
        }
        if (current.getParent() != null) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
        return true;
    }
}
