/*
 * Declares the device endpoints as Retrofit GET requests. Each returns an RxJava Observable of a
 * ResultDto that wraps the payload: product list, sn support flag, firmware info or guide video.
 */
package com.project.aimotech.basiclib.http.api.device;

import com.project.aimotech.basiclib.http.api.device.dto.Firmware;
import com.project.aimotech.basiclib.http.api.device.dto.Production;
import com.project.aimotech.basiclib.http.api.device.dto.TutorialVideo;
import com.project.aimotech.basiclib.http.dto.ResultDto;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The sn support path starts with a slash, so Retrofit resolves it from the host root, while the
 * other paths are resolved relative to the base URL.
 */
public interface DeviceService {

    /** 查询所有产品 */
    @GET("api/product/queryProductWithSn")
    Observable<ResultDto<List<Production>>> queryAllProduction();

    /** 查询该sn的设备是否支持 */
    @GET("/api/product/devices/snNumber")
    Observable<ResultDto<Boolean>> isSupportSnNumber(@Query("sn") String sn);

    @GET("api/product/firmwareInfo")
    Observable<ResultDto<Firmware>> checkNewVersion(@Query("sn") String sn, @Query("firmwareVersion") String firmwareVersion);

    @GET("api/product/guideVideo")
    Observable<ResultDto<TutorialVideo>> getGuideVideo();
}
