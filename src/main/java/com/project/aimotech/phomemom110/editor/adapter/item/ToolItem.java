package com.project.aimotech.phomemom110.editor.adapter.item;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One tool of the editor's tool grid: its name and icon.
 */
public class ToolItem {
    private final int mName;
    private final int mIcon;

    public ToolItem(@StringRes int name, @DrawableRes int icon) {
        mName = name;
        mIcon = icon;
    }

    public int getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }
}
