package com.project.aimotech.editor.abs;

/**
 * A picture with a colour mode (0 original, 1 gray, 2 threshold, 3 dither) and tile/fit mode.
 */
public interface IImage extends IView {
    void setColorMode(int colorMode);

    int getColorMode();

    void toggleTile();

    boolean isTile();
}
