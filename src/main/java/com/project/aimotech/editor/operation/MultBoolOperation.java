/*
 * Holds, under the caller's type, one record per text with a boolean property before and after a
 * change.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IText;

import java.util.Set;

/**
 * Boolean text properties of several texts: 7 bold, 8 italic, 9 underline, 10 line-through.
 */
public class MultBoolOperation extends Operation {
    /**
     * Record overrides neither equals nor hashCode, so two records for the same text with equal
     * values both stay in the set.
     */
    public Set<Record> objs;

    public MultBoolOperation(int oprType, Set<Record> objs) {
        super(oprType);
        this.objs = objs;
    }

    public static class Record {
        public IText iText;
        public boolean oldValue, newValue;

        public Record(IText iText, boolean oldValue, boolean newValue) {
            this.iText = iText;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }
}
