/*
 * Stand-in for the NewbieGuide library's ScreenUtils (com.app.hubert.guide; no registry serves it).
 */
package com.app.hubert.guide.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
