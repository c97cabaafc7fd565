/*
 * Supplies a CommonNavigator, when its adapter is set, with the title count, one title per index
 * and one indicator.
 */
package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs;

import android.content.Context;

/**
 * Gives CommonNavigator its titles and its indicator.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
