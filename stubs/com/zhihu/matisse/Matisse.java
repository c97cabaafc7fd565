package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the Matisse image picker library's entry point (the library is not served by any
 * registry). Only the members the project calls: from(Activity) starts a selection, and
 * obtainPathResult reads the paths the picker (D30MatisseActivity) returns.
 */
public final class Matisse {

    /** The result extra: an ArrayList of the picked images' file paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private Matisse() {
    }

    /**
     * Starts a fresh selection from this activity; the picker's result comes back to its
     * onActivityResult.
     */
    public static SelectionCreator from(Activity activity) {
        return new SelectionCreator(activity);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
