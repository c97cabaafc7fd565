/*
 * Panel base that adds refresh, for reloading shown content in place.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

import android.content.Context;

public abstract class MulGroup extends Group {
    public MulGroup(Context context) {
        super(context);
    }

    public abstract void refresh();
}
