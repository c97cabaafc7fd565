/*
 * Stand-in for the NewbieGuide library's entry point (com.app.hubert.guide; no registry serves
 * it): a small working overlay that shows guide pages over an activity (see core.Controller).
 */
package com.app.hubert.guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(null, fragment);
    }
}
