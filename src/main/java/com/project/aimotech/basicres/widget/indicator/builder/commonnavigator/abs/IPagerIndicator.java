/*
 * Callbacks a CommonNavigator sends to its indicator: the pager's three page events as received,
 * plus the list of title positions after each layout.
 */
package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs;

import com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark under the titles (implemented by Views).
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
