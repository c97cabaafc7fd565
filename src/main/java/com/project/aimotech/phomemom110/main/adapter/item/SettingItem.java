/*
 * Holds one settings row: a drawable resource for the icon, a string resource for the title, and
 * info text that stays null when the two-argument constructor is used.
 */
package com.project.aimotech.phomemom110.main.adapter.item;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class SettingItem {

    private int iconId;
    private int titleId;
    private String info;

    public SettingItem(@DrawableRes int iconId, @StringRes int titleId) {
        this.iconId = iconId;
        this.titleId = titleId;
    }

    public SettingItem(@DrawableRes int iconId, @StringRes int titleId, String info) {
        this.iconId = iconId;
        this.titleId = titleId;
        this.info = info;
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Returns the string resource ID, not the text; the adapter passes it to setText(int), which
     * resolves it.
     */
    public int getTitle() {
        return titleId;
    }

    public String getInfo() {
        return info;
    }
}
