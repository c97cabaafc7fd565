/*
 * Base for editor side panels: it holds the context, a root view that is inflated once from a
 * layout, the label content view taken from the hosting editor activity, and an AutoHeightLayout
 * handed in from outside. Subclasses override create(Context) and call create(context, res) first,
 * so that view exists before they look up child views. geLabelContentView and getAutoHeightLayout
 * can return null, so callers check before use.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.function.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.phomemom110.d30.widget.label.content.LabelContentView;
import com.project.aimotech.phomemom110.d30.widget.label.expand.AutoHeightLayout;

public class BaseAction {


    protected Context context;
    protected View view;
    protected LabelContentView labelContentView;
    private AutoHeightLayout autoHeightLayout;

    protected void create(Context context, @LayoutRes int res) {
        this.context = context;
        // The view is inflated only on the first call. Later calls keep the first view, even if
        // they pass a different layout.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(res, null, false);
        }
    }

    /**
     * Builds the panel: each panel inflates its own layout here.
     */
    public void create(Context context) {
    }

    public View getView() {
        return view;
    }

    public LabelContentView geLabelContentView() {
        // The result is cached once found. If the context is not a D30EditorActivity, this returns
        // null and the lookup is tried again on every call.
        if (labelContentView == null) {
            if (context instanceof D30EditorActivity) {
                labelContentView = ((D30EditorActivity) context).getLabelContentView();
            }
        }
        return labelContentView;
    }


    /**
     * The layout is only set from outside. It stays null until this is called, which is why
     * subclasses null-check getAutoHeightLayout.
     */
    public void addAutoHeightLayout(AutoHeightLayout autoHeightLayout) {
        this.autoHeightLayout = autoHeightLayout;
    }
    public AutoHeightLayout getAutoHeightLayout() {
        return autoHeightLayout;
    }
}
