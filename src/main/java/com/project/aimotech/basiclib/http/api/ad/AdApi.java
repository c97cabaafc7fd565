/*
 * Gives callers a callback-style way to fetch banners: the constructor binds an AdService to the
 * main host, and queryAllBanner hands that service's Observable to RetrofitKit.subscribe, which
 * delivers to the callback.
 */
package com.project.aimotech.basiclib.http.api.ad;

import com.project.aimotech.basiclib.http.RetrofitKit;
import com.project.aimotech.basiclib.http.ServerRepository;
import com.project.aimotech.basiclib.http.api.ad.dto.BannerBean;
import com.project.aimotech.basiclib.http.callback.ApiCallback;

/**
 * 远程页面接口
 */

public class AdApi {

    private AdService mService;

    public AdApi() {
        mService = RetrofitKit.getService(ServerRepository.HOST_MAIN, AdService.class);
    }

    public void queryAllBanner(String bannerType, String projectType, ApiCallback<BannerBean> callback) {
        RetrofitKit.subscribe(mService.queryAllBanner(bannerType, projectType), callback);
    }

}
