/*
 * Holds, under the caller's type, one record per text with a float property before and after a
 * change.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IText;

import java.util.Set;

/**
 * Float text properties of several texts: 13 letter spacing.
 */
public class MultFloatOperation extends Operation {
    /**
     * Record has no equals or hashCode of its own, so the set tells records apart by identity.
     */
    public Set<Record> objs;

    public MultFloatOperation(int oprType, Set<Record> objs) {
        super(oprType);
        this.objs = objs;
    }

    public static class Record {
        public IText iText;
        public float oldValue, newValue;

        public Record(IText iText, float oldValue, float newValue) {
            this.iText = iText;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }
}
