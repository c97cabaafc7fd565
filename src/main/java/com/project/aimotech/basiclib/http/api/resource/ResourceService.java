/*
 * Declares the Retrofit endpoints that ResourceApi calls, as paths resolved against the base URL
 * the service is created with. Most methods return an RxJava Observable of ResultDto or
 * ResultPagerDto, which ResourceApi passes to RetrofitKit. getFacial and uploadTemplateFileSync
 * return a Call, so ResourceApi can run them synchronously with execute(). Serials, ids and paging
 * values mostly travel as query parameters, while forms and multipart files are sent as the
 * request body.
 */
package com.project.aimotech.basiclib.http.api.resource;

import com.project.aimotech.basiclib.http.api.resource.dto.App;
import com.project.aimotech.basiclib.http.api.resource.dto.Facial;
import com.project.aimotech.basiclib.http.api.resource.dto.HotPropertyValue;
import com.project.aimotech.basiclib.http.api.resource.dto.Icon;
import com.project.aimotech.basiclib.http.api.resource.dto.IconSort;
import com.project.aimotech.basiclib.http.api.resource.dto.Industry;
import com.project.aimotech.basiclib.http.api.resource.dto.PropertyFilterGroup;
import com.project.aimotech.basiclib.http.api.resource.dto.Templet;
import com.project.aimotech.basiclib.http.api.resource.dto.TypefaceSort;
import com.project.aimotech.basiclib.http.api.resource.dto.UploadResult;
import com.project.aimotech.basiclib.http.dto.ResultDto;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Two deleteDownloadTemplate overloads exist: the two-argument one posts to deleteDownloadTemplate
 * with sn, and the one-argument one posts to deleteDownTemplate. uploadTemplateFile and
 * uploadTemplateFileSync share one path and differ only in their return type.
 */
public interface ResourceService {

    @GET("api/material/listSearchProperty")
    Observable<ResultDto<List<PropertyFilterGroup>>> getFilterList(@Query("sn") String sn);


    /**
     * Lists every icon group for the given sn in a single ResultDto, with no paging.
     */
    @GET("api/material/queryAllFacialGroup")
    Observable<ResultDto<List<IconSort>>> getIconSortList(@Query("sn") String sn);


    /**
     * The long materialGroupId is written into the query as its decimal text.
     */
    @GET("api/material/queryFacialByGroupId")
    Observable<ResultDto<List<Icon>>> getIconList(@Query("sn") String sn, @Query("materialGroupId") long materialGroupId);


    /**
     * Typefaces come back already grouped, one TypefaceSort per group.
     */
    @GET("api/material/listTypefaceWithGroup")
    Observable<ResultDto<List<TypefaceSort>>> getListTypefaceWithGroup(@Query("sn") String sn);

    //保存行业信息
    @POST("api/material//saveUserIndustry")
    Observable<ResultDto<String>> saveUserIndustry(@Body RequestBody bodyParams);

    /**
     * The whole MultipartBody is the request body, so its multipart/form-data type and boundary
     * come from the body built in ResourceApi.
     */
    @POST("api/material/uploadIndustryCollectionFile")
    Observable<ResultDto<String>> uploadIndustryCollectionFile(@Body MultipartBody multipartBody);

    /**
     * Expects the url-encoded form text from ResourceApi.getRequestBody; nothing is encoded at
     * this layer.
     */
    @POST("api/material/saveIndustryInfo")
    Observable<ResultDto<String>> saveIndustryInfo(@Body RequestBody bodyParams);

    /**
     * Returns the industries saved for sn, using the same Industry type as the listing endpoints
     * below.
     */
    @GET("api/material/queryUserIndustry")
    Observable<ResultDto<List<Industry>>> queryUserIndustry(@Query("sn") String sn);

    //获取所有行业信息
    @GET("api/material/listIndustry")
    Observable<ResultDto<List<Industry>>> getIndustryList(@Query("sn") String sn);

    //获取用户选择的行业对应的素材分类
    @GET("api/material/listTemplateGroupByUser")
    Observable<ResultDto<List<Industry>>> getSubIndustryList(@Query("sn") String sn);

    //获取所有素材分类
    @GET("api/material/queryAllTemplateGroup")
    Observable<ResultDto<List<Industry>>> getTempletList(@Query("sn") String sn);

    //获取模板
    @GET("api/material/queryTemplateByGroupId")
    Observable<ResultDto<List<Templet>>> getTemplateByGroupId(@Query("sn") String sn, @Query("materialGroupId") long materialGroupId);

    //获取热词
    @GET("api/material/listHotPropertyValue")
    Observable<ResultPagerDto<List<HotPropertyValue>>> listHotPropertyValue(@Query("sn") String sn, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    //匹配搜索关键字
    @GET("api/material/matchSearchKeyWord")
    Observable<ResultDto<Map<String, String[]>>> matchSearchKeyWord(@Query("sn") String sn, @Query("keyWord") String keyWord);

    //搜索素材
    @POST("api/material/search")
    Observable<ResultPagerDto<List<Templet>>> search(@Body RequestBody bodyParams);

    // 下载模板
    @POST("api/material/downloadTemplate")
    Observable<ResultDto<String>> downloadTemplate(@Query("sn") String sn, @Query("materialId") String materialId);

    //删除下载模板记录
    @POST("api/material/deleteDownloadTemplate")
    Observable<ResultDto<String>> deleteDownloadTemplate(@Query("sn") String sn, @Query("materialId") String materialId);

    //模板被点击
    @GET("api/material/template/click")
    Observable<ResultDto<String>> templateClick(@Query("id") String id);

    //查询素材icone图标
    @GET("api/material/queryFacialById")
    Call<ResultDto<Facial>> getFacial(@Query("facialId") long facialId);


    //返回更新版本信息
    @GET("api/user/appInfo")
    Observable<ResultDto<App>> getAppInfo();

    // 上传模板打印界面的背景图片，缩略图和Excel文件
    @POST("api/material/uploadTemplateFile")
    Observable<ResultDto<UploadResult>> uploadTemplateFile(@Body MultipartBody multipartBody);

    // 上传模板打印界面的背景图片，缩略图和Excel文件
    @POST("api/material/uploadTemplateFile")
    Call<ResultDto<UploadResult>> uploadTemplateFileSync(@Body MultipartBody multipartBody);


    //储存和更新用户模板
    @POST("api/material/saveUserTemplate")
    Observable<ResultDto<Templet>> saveUserTemplate(@Body RequestBody fileBody, @Query("templateId") String materialTemplateId, @Query("userSaveTemplateId") String userSaveTemplateId);


    //保存用户打印历史数据
    @POST("api/material/saveUserPrintHistory")
    Observable<ResultDto<Templet>> saveUserPrintHistory(@Body RequestBody fileBody, @Query("templateId") long materialTemplateId, @Query("printCount") int printCount, @Query("cDTime") long cDTime, @Query("sn") String sn);


    //通过分享码获取自己设计的模板
    @GET("api/material/queryTemplateByTag")
    Observable<ResultDto<Templet>> getTemplateDetailByShareCode(@Query("tag") String tag, @Query("sn") String sn);

    //根据模板 sign生成模板tag
    @POST("api/material/generateTemplateTag")
    Observable<ResultDto<String>> generateTemplateTag(@Query("materialId") String materialId, @Query("sn") String sn, @Query("templateSign") int templateSign);

    //获取模板详情
    @GET("api/material/queryTemplateById")
    Observable<ResultDto<Templet>> getTemplateDetail(@Query("templateId") String templateId, @Query("sign") int sign, @Query("sn") String sn);

    //保存下载记录
    @POST("api/material/saveDownLoadTemlate")
    Observable<ResultDto<Integer>> saveDownloadTemplate(@Query("templateId") String templateId);

    //获取用户下载的模板的列表
    @GET("api/material/queryUserDownLoadTemplate")
    Observable<ResultPagerDto<List<Templet>>> queryUserDownLoadTemplate(@Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    //获取用户自己保存的模板
    @GET("api/material/queryUserTemplate")
    Observable<ResultPagerDto<List<Templet>>> queryUserTemplate(@Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    //删除用户自己保存的模板
    @POST("api/material/deleteSaveTemplate")
    Observable<ResultDto<Integer>> deleteSaveTemplate(@Query("templateId") String templateId);

    //删除下载的模板
    @POST("api/material/deleteDownTemplate")
    Observable<ResultDto<Integer>> deleteDownloadTemplate(@Query("materialId") String materialId);

}
