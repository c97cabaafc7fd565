/*
 * Stand-in for the QQ sign-in SDK's result listener (com.tencent.tauth; no registry serves the SDK).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
