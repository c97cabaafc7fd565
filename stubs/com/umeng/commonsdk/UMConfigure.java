/*
 * Stand-in for the Umeng common SDK's UMConfigure (analytics and push set-up; no registry serves
 * the SDK). There is no analytics service here: init accepts its arguments and keeps nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
    }
}
