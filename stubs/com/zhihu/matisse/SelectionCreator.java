package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.ui.D30MatisseActivity;

/**
 * Stand-in for the Matisse library's selection builder: each call writes the shared
 * SelectionSpec, and forResult/D30ForResult open the project's one picker, D30MatisseActivity.
 */
public final class SelectionCreator {

    private final Activity mActivity;
    private final SelectionSpec mSelectionSpec;

    SelectionCreator(Activity activity) {
        mActivity = activity;
        mSelectionSpec = SelectionSpec.getCleanInstance();
    }

    /** Whether the check view counts the picks (passed on to the grid cells). */
    public SelectionCreator countable(boolean countable) {
        mSelectionSpec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mSelectionSpec.maxSelectable = maxSelectable;
        return this;
    }

    /** Enables the camera cell; the photo is written through this FileProvider. */
    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        mSelectionSpec.captureStrategy = captureStrategy;
        return this;
    }

    /** The toast shown when a pick beyond maxSelectable is tried. */
    public SelectionCreator setMaximumNumberTipString(String tip) {
        mSelectionSpec.maximumNumberTip = tip;
        return this;
    }

    public void forResult(int requestCode) {
        D30ForResult(requestCode);
    }

    public void D30ForResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, D30MatisseActivity.class), requestCode);
    }
}
