/*
 * Shared constants: the app name and file-provider authority, account-type codes, third-party
 * login identifiers, and the SharedPreferences file name and keys used across the app.
 */
package com.project.aimotech.basiclib.constant;

public interface Constant {
    String APP_NAME = "Phomemo-M110";
    String authority = "com.project.aimotech.phomemom110.fileprovider";

    /**
     * Account type codes are plain ints, and 5 has no constant here.
     */
    int ACCOUNT_TYPE_PHONE = 1;
    int ACCOUNT_TYPE_EMAIL = 2;
    int ACCOUNT_TYPE_QQ = 3;
    int ACCOUNT_TYPE_WECHAT = 4;
    int ACCOUNT_TYPE_FACEBOOK = 6;

    String EXTRA_WECHAT_ID = "YOUR_WECHAT_APP_ID";
    String EXTRA_WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
    String EXTRA_QQ_ID = "YOUR_QQ_APP_ID";

    /**
     * Preference keys: renaming one leaves values already stored under the old key unreachable.
     */
    String SP_FIRST_ENTER_MAIN = "firstEnterMainActivity";
    String SP_AD_TIME_JSON = "SP_AD_TIME_JSON";
    String SP_KEY_AD_TIME_JSON = "SP_KEY_AD_TIME_JSON";

    String SP_LAST_UPLOAD_DOWNLOAD_TEMPLET_ID = "lastDownloadTempletId";
    String SP_UPLOAD_DOWNLOADED_TEMPLETS_COMPLETE = "uploadDownloadTempletsComplete";

    String SP_LAST_UPLOAD_USER_TEMPLET_ID = "lastUserTempletsId";
    String SP_UPLOAD_USER_TEMPLETS_COMPLETE = "uploadUserTempletsComplete";

    String SP_IS_NEW_USER = "isNewUser";
    String SP_NEW_USER_ACCOUNT = "userAccount";
    String SP_KEY_HAS_SHOW_GUIDE_VIEW = "hasShowGuideView";

    /**
     * Name of the preferences file that LocalProperty reads SP_KEY_USER_TOKEN and
     * SP_KEY_SHOW_MARKET from.
     */
    String SP_FILE_BASIC_INFO = "basic_info_sp";
    String SP_USER_INFO_JSON = "userInfoJson";
    String SP_KEY_USER_TOKEN = "userToken";
    String SP_KEY_SELECTED_PRINTER_SN = "selectedPrinterSN";
    String SP_KEY_SELECTED_PRINTER_INFO = "selectedPrinterInfo";
    String SP_HAS_SHOW_AGREEMENT = "hasShowAgreement";
    String SP_KEY_SHOW_MARKET = "showMarket";
}
