package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IView;

/**
 * A toggle (23: image tile or figure fill); toggling again reverses it.
 */
public class ToggleOperation extends Operation {
    public IView iView;

    public ToggleOperation(int oprType, IView iView) {
        super(oprType);
        this.iView = iView;
    }
}
