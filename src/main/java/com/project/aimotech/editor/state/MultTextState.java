package com.project.aimotech.editor.state;

/**
 * A multi-line text. letterSpacing and lineSpacingAdd are in mm; a negative lineSpacingAdd means
 * lineSpacingMult applies.
 */
public class MultTextState extends TextState {
    public float letterSpacing;
    public float lineSpacingMult = 1;
    public float lineSpacingAdd = -1;

    public MultTextState() {
        type = 0;
    }
}
