package com.project.aimotech.basiclib.http.api.ad.dto;

/**
 * Banner shown over the main and D30 screens; closebtnType tells how it can be closed.
 */
public class BannerBean {
    private String bannerPicUrl = "";
    private String bannerUrl;
    private int closebtnType;

    public String getBannerPicUrl() {
        return bannerPicUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getClosebtnType() {
        return closebtnType;
    }
}
