/*
 * Retrofit contract for fetching banners: one GET sends bannerType and projectType as query
 * parameters and returns an Observable of a ResultDto wrapping BannerBean.
 */
package com.project.aimotech.basiclib.http.api.ad;

import com.project.aimotech.basiclib.http.api.ad.dto.BannerBean;
import com.project.aimotech.basiclib.http.dto.ResultDto;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdService {

    /**
     * 获取所有Banner
     *
     * @param bannerType  banner类型
     * @param projectType 项目类型
     */
    @GET("api/material/queryAllBanner")
    Observable<ResultDto<BannerBean>> queryAllBanner(@Query("bannerType") String bannerType, @Query("projectType") String projectType);

}
