/*
 * Lets a caller pass a text size index to a panel.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

public interface ITextGroup {
    void setTextSizeIndex(int textSizeIndex);
}
