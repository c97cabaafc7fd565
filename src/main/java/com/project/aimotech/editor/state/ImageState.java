/*
 * Saved form of an image element, type 5, adding colour mode and tiling to the icon path.
 */
package com.project.aimotech.editor.state;

public class ImageState extends IconState {
    /**
     * 0 original, 1 gray, 2 threshold, 3 dither
     */
    public int colorMode;
    public boolean isTile;

    public ImageState() {
        type = 5;
    }
}
