package com.project.aimotech.basiclib.http.api.resource.dto;

/**
 * What the server keeps of an uploaded background, thumb or Excel file.
 */
public class UploadResult {
    private String bgImageUrl;
    private String sImageUrl;
    private long sImageId;
    private long excelId;
    private String excelUrl;

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getsImageUrl() {
        return sImageUrl;
    }

    public long getsImageId() {
        return sImageId;
    }

    public long getExcelId() {
        return excelId;
    }

    public String getExcelUrl() {
        return excelUrl;
    }
}
