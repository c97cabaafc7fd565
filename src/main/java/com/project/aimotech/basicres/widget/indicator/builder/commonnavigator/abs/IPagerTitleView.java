package com.project.aimotech.basicres.widget.indicator.builder.commonnavigator.abs;

/**
 * A tab title (implemented by Views). Percents run from 0 to 1 while the selection moves.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
