package com.project.aimotech.basiclib.http.api.user.dto;

import java.util.List;

/**
 * Countries and regions under one initial letter.
 */
public class AreaResult {
    private String prefix;
    private List<Area> sms;

    public String getPrefix() {
        return prefix;
    }

    public List<Area> getSms() {
        return sms;
    }
}
