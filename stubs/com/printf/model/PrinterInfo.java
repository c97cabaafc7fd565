package com.printf.model;

/**
 * Stand-in for the Printf SDK's printer state (not served by any registry): the paper state only.
 */
public class PrinterInfo {

    private PaperState paperState = PaperState.NORMAL_PAPER_STATE;

    public PaperState getPaperState() {
        return paperState;
    }

    public void setPaperState(PaperState paperState) {
        this.paperState = paperState;
    }

    public enum PaperState {
        NORMAL_PAPER_STATE, MISSING_PAPER_STATE
    }
}
