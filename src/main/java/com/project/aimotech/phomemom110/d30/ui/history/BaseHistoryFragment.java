/*
 * Contract a history page offers its host for toggling item-selection mode.
 */
package com.project.aimotech.phomemom110.d30.ui.history;

public interface BaseHistoryFragment {

    boolean isShowCheck();

    void showOrHideCheckButton();
}
