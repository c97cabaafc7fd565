package com.project.aimotech.phomemom110.editor.preview;

import androidx.cardview.widget.CardView;

/**
 * Gives a pager's card views by position and a base elevation; MAX_ELEVATION_FACTOR scales that
 * base up to the largest elevation.
 */
public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 4;
    float getBaseElevation();
    CardView getCardViewAt(int position);
    int getCount();
}
