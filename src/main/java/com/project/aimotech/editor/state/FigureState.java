package com.project.aimotech.editor.state;

public class FigureState extends State {
    /**
     * 1 rectangle, 2 rounded rectangle, 3 oval, 4 circle
     */
    public int figure;
    /**
     * filled
     */
    public boolean isTile;
    /**
     * in mm
     */
    public float lineWidth;

    public FigureState() {
        type = 8;
    }
}
