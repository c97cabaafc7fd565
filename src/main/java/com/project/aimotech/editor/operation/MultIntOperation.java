/*
 * Holds one undoable change of an int text property over several texts; each Record pairs a text
 * with its value before and after, and oprType names the property all records share.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IText;

import java.util.Set;

/**
 * Int text properties of several texts: 5 text size index, 6 text align.
 */
public class MultIntOperation extends Operation {
    public Set<Record> objs;

    public MultIntOperation(int oprType, Set<Record> objs) {
        super(oprType);
        this.objs = objs;
    }

    public static class Record {
        public IText iText;
        public int oldValue, newValue;

        public Record(IText iText, int oldValue, int newValue) {
            this.iText = iText;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }
}
