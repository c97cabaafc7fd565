/*
 * Stand-in for the Umeng push SDK's PushAgent (no registry serves the SDK). There is no push
 * service here: register reports a failure, and app-start statistics are dropped.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "no push service in this build");
    }

    public void onAppStart() {
    }
}
