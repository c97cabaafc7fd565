/*
 * Holds one record per multi-line text with its line spacing before and after a change, under the
 * type given by the caller.
 */
package com.project.aimotech.editor.operation;

import com.project.aimotech.editor.abs.IMultText;

import java.util.Set;

/**
 * Line spacing changes: 11 multiplier, 12 extra spacing.
 */
public class LineSpacingOperation extends Operation {
    public Set<Record> objs;

    public LineSpacingOperation(int oprType, Set<Record> objs) {
        super(oprType);
        this.objs = objs;
    }

    public static class Record {
        public IMultText iMultText;
        /**
         * Each record stores both the multiplier pair and the extra-spacing pair, whatever the
         * operation type.
         */
        public float oldLsMult, newLsMult, oldLsAdd, newLsAdd;

        public Record(IMultText iMultText, float oldLsMult, float newLsMult, float oldLsAdd, float newLsAdd) {
            this.iMultText = iMultText;
            this.oldLsMult = oldLsMult;
            this.newLsMult = newLsMult;
            this.oldLsAdd = oldLsAdd;
            this.newLsAdd = newLsAdd;
        }
    }
}
