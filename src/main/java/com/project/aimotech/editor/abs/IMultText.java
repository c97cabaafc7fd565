package com.project.aimotech.editor.abs;

/**
 * Multi-line text: line and letter spacing on top of IText.
 */
public interface IMultText extends IText {
    void setLineSpacingMult(float mult);

    float getLineSpacingMult();

    /**
     * @param add extra line spacing in mm; a negative value means the multiplier is used
     */
    void setLineSpacingAdd(float add);

    float getLineSpacingAdd();

    /**
     * @param letterSpacing in mm
     */
    void setLetterSpacing(float letterSpacing);

    float getLetterSpacing();
}
