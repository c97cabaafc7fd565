/*
 * Names for status values a response can carry; RetrofitKit passes any status other than 2000 to
 * onFailed, where it can be matched against these.
 */
package com.project.aimotech.basiclib.http;

/**
 * The values are not in numeric order; for example, 5046 sits between 5022 and 5024.
 */
public class StatusCode {
    /** 登录过期 */
    public static final int STATUS_LOGIN_EXPIRED = 5002;
    /** 服务器异常 */
    public static final int STATUS_SERVICE_ERROR = 5005;
    /** 网络错误 */
    public static final int STATUS_NETWORK_ERROR = 5006;
    /** token 解析失败 */
    public static final int STATUS_TOKEN_PARSE_ERROR = 5011;
    /** 无效的token */
    public static final int STATUS_TOKEN_EXPIRED = 5012;
    /** token 不匹配 */
    public static final int STATUS_TOKEN_MISS_MATCH = 5013;
    /**
     * Token-related codes run from 5011 to 5016, and 5015 has no constant in this list.
     */
    public static final int STATUS_TOKEN_ERROR = 5014;
    public static final int STATUS_TOKEN_CREATED_ERROR = 5016;
    /** 服务器正忙，请稍后再试 */
    public static final int STATUS_SERVICE_BUSY = 5020;
    /** 手机格式不正确 */
    public static final int STATUS_INVALID_IPHONE = 5022;
    /** 邮箱格式不正确 */
    public static final int STATUS_INVALID_EMAIL = 5046;
    /** 账户已存在 */
    public static final int STATUS_ACCOUNT_EXIST = 5024;
    /** 该账户不存在 */
    public static final int STATUS_ACCOUNT_NOT_EXIST = 5027;
    /** 其他微信帐号已绑定了该手机 */
    public static final int STATUS_EXIST_OTHER_WECHAT_ACCOUNT = 5028;
    /** 其他QQ帐号已绑定了该手机 */
    public static final int STATUS_EXIST_OTHER_QQ_ACCOUNT = 5029;
    /** 其他微博帐号已绑定了该手机 */
    public static final int STATUS_EXIST_OTHER_WEIBO_ACCOUNT = 5030;
    /** 第三方认证账号绑定失败（调用绑定方法之后，返回该错误则绑定失败）*/
    public static final int STATUS_AUTH_BIND_ERROR = 5043;

}
