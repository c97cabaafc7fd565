/*
 * Declares the Retrofit endpoints for account work: connection report, login, registration, check
 * codes, account lookup, area list, password reset, user info and logout. Each method returns an
 * RxJava Observable wrapping its payload in ResultDto. Nothing is sent until something subscribes,
 * which UserApi does through RetrofitKit. Paths resolve against the base URL the service is built
 * with. Most calls carry the device serial as the sn query. Body-based calls take a prebuilt
 * RequestBody, while the check-code, lookup and logout calls send every field as a query parameter
 * even though they use POST.
 */
package com.project.aimotech.basiclib.http.api.user;

import com.project.aimotech.basiclib.http.api.user.dto.AreaResult;
import com.project.aimotech.basiclib.http.api.user.dto.UserInfo;
import com.project.aimotech.basiclib.http.api.user.dto.UserToken;
import com.project.aimotech.basiclib.http.dto.ResultDto;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserService {

    /**
     * Connection report: a form body and no sn query, returning a String payload. Its path begins
     * with "api/", unlike every other path here, so it resolves under a different prefix of the
     * same base URL.
     */
    @POST("api/endPoint/connecting")
    Observable<ResultDto<String>> uploadUserInfo(@Body RequestBody body);

    /**
     * 邮箱/手机登录
     */
    @POST("auth/login")
    Observable<ResultDto<UserToken>> login(@Body RequestBody body, @Query("sn") String sn);

    /**
     * 邮箱/手机注册
     */
    @POST("auth/register")
    Observable<ResultDto<UserToken>> register(@Body RequestBody body, @Query("sn") String sn);

    /**
     * 获取验证码
     */
    @POST("verify/scode")
    Observable<ResultDto<Integer>> sendCheckCode(@Query("scenes") int scenes, @Query("account") String account,
                                                 @Query("code") String code, @Query("authType") String authType,
                                                 @Query("sn") String sn);

    /**
     * 核对验证码是否正确
     *
     */
    @POST("verify/vcode")
    Observable<ResultDto<Boolean>> verifyCheckCode(@Query("account") String account, @Query("scenes") int scenes,
                                                   @Query("code") String code, @Query("authType") String authType,
                                                   @Query("smsCode") String smsCode, @Query("sn") String sn);
    /**
     * 核对用户是否已经注册了服务
     */
    @POST("verify/verifyu")
    Observable<ResultDto<String>> verifyAccount(@Query("account") String account,
                                                     @Query("code") String code,
                                                     @Query("authType") String authType,
                                                     @Query("sn") String sn);

    /**
     * 获取国家与地区列表
     */
    @GET("verify/smsarea")
    Observable<ResultDto<List<AreaResult>>> getCountryAndRegion(@Query("sn") String sn);

    /**
     * 重置密码
     */
    @POST("auth/rsetpwd")
    Observable<ResultDto<Object>> resetPassword(@Body RequestBody body, @Query("sn") String sn);

    /**
     * 用户信息
     */
    @GET("security/info")
    Observable<ResultDto<UserInfo>> getUserInfo();


    /**
     *退出
     */
    @POST("security/logOut")
    Observable<ResultDto<String>> logOut(@Query("sn") String sn);
}
