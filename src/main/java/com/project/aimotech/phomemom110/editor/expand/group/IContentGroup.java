/*
 * Implemented by panels whose shown content can be reloaded through setContent.
 */
package com.project.aimotech.phomemom110.editor.expand.group;

public interface IContentGroup {
    /**
     * 赋值実容
     */
    void setContent();
}
