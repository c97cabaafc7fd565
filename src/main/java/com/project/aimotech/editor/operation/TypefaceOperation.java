/*
 * Holds one undoable typeface change over several texts; each record pairs a text with the
 * typeface id it had and the id it got.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IText;

import java.util.Set;

/**
 * Typeface changes (type 4).
 */
public class TypefaceOperation extends Operation {
    public Set<TypefaceRecord> objs;

    public TypefaceOperation(Set<TypefaceRecord> objs) {
        // The type is always 4, so callers pass only the records.
        super(4);
        this.objs = objs;
    }

    public static class TypefaceRecord {
        public IText iText;
        public long oldTypefaceId, newTypefaceId;

        public TypefaceRecord(IText iText, long oldTypefaceId, long newTypefaceId) {
            this.iText = iText;
            this.oldTypefaceId = oldTypefaceId;
            this.newTypefaceId = newTypefaceId;
        }
    }
}
