/*
 * Generic callback that hands a clicked item and its position to the listener.
 */
package com.project.aimotech.phomemom110.d30.ui.editor.interfaces;

public interface OnItemClickListener<T> {

    void onItemClick(T data, int position);

}
