/*
 * Stand-in for the QQ sign-in SDK's entry point (com.tencent.tauth; no registry serves the SDK).
 * There is no QQ client here: isQQInstalled answers false, and a login reports an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
        return -1;
    }

    /**
     * No login ever reaches the QQ client, so no result carries QQ data.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }
}
