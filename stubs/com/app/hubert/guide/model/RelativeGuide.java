/*
 * Stand-in for the NewbieGuide library's RelativeGuide (com.app.hubert.guide; no registry serves
 * it): a layout shown beside a highlight, on the side its gravity names, padding pixels away.
 */
package com.app.hubert.guide.model;

public class RelativeGuide {

    private final int layout;
    private final int gravity;
    private final int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public int getLayout() {
        return layout;
    }

    public int getGravity() {
        return gravity;
    }

    public int getPadding() {
        return padding;
    }
}
