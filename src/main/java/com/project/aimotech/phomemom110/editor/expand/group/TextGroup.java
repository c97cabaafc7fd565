/*
 * Abstract text property group: subclasses implement setTypeface, and refresh is overridden to do
 * nothing.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;

/**
 * 文本属性编辑组
 */
public abstract class TextGroup extends MulGroup {

    public TextGroup(Context context) {
        super(context);
    }

    public abstract void setTypeface(long id);

    @Override
    public void refresh() {

    }
}
