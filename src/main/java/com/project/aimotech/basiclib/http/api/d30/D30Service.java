/*
 * Retrofit contract for the D30 label service and two material endpoints. Every method returns an
 * Observable of a ResultDto or ResultPagerDto, and nearly all send the printer serial as the sn
 * query parameter. Paths are relative, so they resolve against the host that
 * RetrofitKit.getService is given. The label save and upload calls take a ready MultipartBody as
 * the whole request body.
 */
package com.project.aimotech.basiclib.http.api.d30;

import com.project.aimotech.basiclib.http.api.d30.dto.HistoryLabel;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelPager;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelSpec;
import com.project.aimotech.basiclib.http.api.d30.dto.LabelTemplate;
import com.project.aimotech.basiclib.http.dto.ResultDto;
import com.project.aimotech.basiclib.http.dto.ResultPagerDto;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * queryUserPaperTemplate is overloaded on one path. The serial-only form returns a plain list of
 * LabelSpec, and the paged form adds pageNum and pageSize and returns HistoryLabel pages. The two
 * delete calls are POSTs that still carry their ids as a repeated query parameter. saveSuggestInfo
 * sends the contact under the query name connect, and uploadFile is the one label-file call
 * without a serial.
 */
public interface D30Service {

    /**
     * 标签商店查询所有标签类型
     */
    @GET("api/d30/paper/queryAllPaperGroup")
    Observable<ResultDto<List<LabelSpec>>> queryAllPaperGroup(@Query("sn") String sn);

    /**
     * 标签商店获取某类标签
     */
    @GET("api/d30/paper/queryPaperByGroupId")
    Observable<ResultDto<List<LabelPager>>> queryPaperByGroupId(@Query("sn") String sn, @Query("groupId") long groupId);

    /**
     * 个人中心查看标签集合
     */
    @GET("api/d30/paper/queryUserPaperTemplate")
    Observable<ResultDto<List<LabelSpec>>> queryUserPaperTemplate(@Query("sn") String sn);

    /**
     * 个人中心查看标签集合
     */
    @GET("api/d30/paper/queryUserPaperTemplate")
    Observable<ResultPagerDto<List<HistoryLabel>>> queryUserPaperTemplate(@Query("sn") String sn, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);


    /**
     * 查看最新打印标签（上传内容为快捷打印历史记录）
     */
    @GET("api/d30/paper/queryUpPrintHistory")
    Observable<ResultPagerDto<List<HistoryLabel>>> queryUpPrintHistory(@Query("sn") String sn, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 删除快捷打印历史记录
     */
    @POST("api/d30/paper/deleteUpPrintHistory")
    Observable<ResultDto<Integer>> deleteUpPrintHistory(@Query("sn") String sn, @Query("paperTemplateIds[]") List<String> paperTemplateIds);

    /**
     * 删除已保存标签内容
     */
    @POST("api/d30/paper/deletePaperTemplate")
    Observable<ResultDto<Integer>> deletePaperTemplate(@Query("sn") String sn, @Query("paperTemplateIds[]") List<String> paperTemplateIds);

    /**
     * 保存模板（标签）
     */
    @POST("api/d30/paper/saveUserPaperTemplate")
    Observable<ResultDto<LabelTemplate>> saveUserPaperTemplate(@Query("sn") String sn, @Body MultipartBody body, @Query("templateId") String templateId);

    /**
     * 保存快捷打印历史记录
     */
    @POST("api/d30/paper/saveUpPrintHistory")
    Observable<ResultDto<LabelTemplate>> saveUpPrintHistory(@Query("sn") String sn, @Query("printCount") int printCount, @Body MultipartBody body);

    /**
     * 保存模板（标签）预览截图
     */
    @POST("api/d30/paper/uploadPaperTemplateFile")
    Observable<ResultDto<LabelTemplate>> uploadPaperTemplateFile(@Query("sn") String sn, @Body MultipartBody body);


    /**
     * 文件上传
     */

    @POST("api/material/uploadIndustryCollectionFile")
    Observable<ResultDto<String>> uploadFile(@Body MultipartBody body);

    /**
     * 保存建议和反馈
     */
    @POST("api/material/saveSuggestInfo")
    Observable<ResultDto<Integer>> saveSuggestInfo(@Query("sn") String sn, @Query("suggestType") String suggestType,
                                                   @Query("connect") String connect, @Query("suggestion") String suggestion,
                                                   @Query("urlListJson") String urlListJson);
}
