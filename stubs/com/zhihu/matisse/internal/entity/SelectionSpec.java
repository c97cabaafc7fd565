package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse library's selection settings: one shared instance that
 * SelectionCreator writes and the picker reads.
 */
public final class SelectionSpec {

    private static final SelectionSpec INSTANCE = new SelectionSpec();

    public boolean countable;
    public int maxSelectable;
    public float thumbnailScale;
    public CaptureStrategy captureStrategy;
    public String maximumNumberTip;

    private SelectionSpec() {
        reset();
    }

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }

    public static SelectionSpec getCleanInstance() {
        INSTANCE.reset();
        return INSTANCE;
    }

    private void reset() {
        countable = false;
        maxSelectable = 1;
        thumbnailScale = 0.5f;
        captureStrategy = null;
        maximumNumberTip = null;
    }
}
