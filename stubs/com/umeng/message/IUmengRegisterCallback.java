/*
 * Stand-in for the Umeng push SDK's registration callback (no registry serves the SDK).
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
