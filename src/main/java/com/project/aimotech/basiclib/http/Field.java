/*
 * Parameter names used when building HTTP requests to the API.
 */
package com.project.aimotech.basiclib.http;

public class Field {
    public static final String TEMPLATE_ID = "templateId";
    public static final String TEMPLATE_SIGN = "templateSign";
    public static final String KEYWORD = "keyWord";
    /**
     * KEYWORD and KEYWORD_LOWER differ only in case and give two distinct parameter names.
     */
    public static final String KEYWORD_LOWER = "keyword";
    /**
     * SORT_ID and MATERIAL_GROUPID both hold the name "materialGroupId".
     */
    public static final String SORT_ID = "materialGroupId";
    public static final String GROUP_ID = "groupId";
    public static final String FACIAL_ID = "facialId";
    public static final String MATERIAL_ID = "materialId";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";
    public static final String PAGE_NUM = "pageNum";
    public static final String PAGE_SIZE = "pageSize";
    public static final String EMAIL = "email";
    public static final String ID = "id";
    public static final String TAG = "tag";
    public static final String UA = "ua";
    /**
     * OS maps to the parameter name "device".
     */
    public static final String OS = "device";
    public static final String MAC = "mac";
    public static final String MATERIAL_GROUPID = "materialGroupId";
    public static final String MATERIAL_GROUPID_LISTSTR = "materialGroupIdListStr";
    public static final String VALUE_IDS_STR = "valueIdsStr";//款式id的字符串组
    public static final String LOG_ID = "logId";
    public static final String URL_LIST_JSON = "url_List_Json";
    public static final String WHICH_INDUSTRY = "which_Industry";
    public static final String SIGN = "sign";
    public static final String FIRMWARE_VERSION = "firmwareVersion";
    public static final String ISCONNECT = "isConnect";
    public static final String SUGGESTION = "suggestion";
    public static final String SN = "sn";
}
