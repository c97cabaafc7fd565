/*
 * Stand-in for the Baidu OCR SDK's access token (no registry serves the SDK). Recognition runs on
 * this machine (see OCR), so the token carries nothing.
 */
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
