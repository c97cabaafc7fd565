/*
 * Request codes that tell apart activity results and permission results when they come back to a
 * single callback.
 */
package com.project.aimotech.basiclib.constant;

public class RequestCode {
    /**
     * Activity request codes use small values, 1 to 9 and 16 to 19, so none collides with another.
     */
    public static final int REQUEST_CODE_IMAGE_PICKER = 1;
    public static final int REQUEST_CODE_ICON_PICKER = 2;
    public static final int REQUEST_CODE_TYPEFACE_PICKER = 3;
    public static final int REQUEST_CODE_SCANNER = 4;
    public static final int REQUEST_CODE_LABEL_PROPERTY = 5;
    public static final int REQUEST_CODE_LABEL_PRINT = 6;
    public static final int REQUEST_CODE_EXCEL = 7;
    public static final int REQUEST_CODE_OCR = 8;
    public static final int REQUEST_CODE_AUTO_POWER = 9;
    public static final int REQUEST_CODE_OCR_EDITOR = 17;
    public static final int REQUEST_CODE_ASR_EDITOR = 18;
    public static final int REQUEST_CODE_BIND_EXCEL = 19;

    /**
     * Permission codes use hex values far above the activity codes; WRITE is 0x6A01 while the
     * others run 0x6402 to 0x6405.
     */
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 0x6402;
    public static final int REQUEST_CODE_PERMISSION_WRITE = 0x6A01;
    public static final int REQUEST_CODE_PERMISSION_CAMERA_OCR = 0x6403;
    public static final int REQUEST_CODE_PERMISSION_LOCAL = 0x6404;
    public static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 0x6405;

    /**
     * Sits in the gap between 9 and 17 in the activity-code range.
     */
    public static final int REQUEST_CODE_BLUETOOTH = 16;
}
