/*
 * Stand-in for the QQ sign-in SDK's error (com.tencent.tauth; no registry serves the SDK).
 */
package com.tencent.tauth;

public class UiError {

    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
