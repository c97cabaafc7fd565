/*
 * Holds, under the fixed type 3, one record per affected IProgress with its content string before
 * and after the change.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IProgress;

import java.util.Set;

/**
 * Content changes (type 3).
 */
public class ContentOperation extends Operation {
    /**
     * ContentRecord overrides neither equals nor hashCode, so the set tells records apart by
     * identity.
     */
    public Set<ContentRecord> objs;

    public ContentOperation(Set<ContentRecord> objs) {
        super(3);
        this.objs = objs;
    }

    public static class ContentRecord {
        public IProgress iProgress;
        public String mOldContent, mNewContent;

        public ContentRecord(IProgress iProgress, String oldContent, String newContent) {
            this.iProgress = iProgress;
            mOldContent = oldContent;
            mNewContent = newContent;
        }
    }
}
