/*
 * Data holder for a printer model. The server's fields have no setters, and selected is a mutable
 * flag for marking the chosen model in a list.
 */
package com.project.aimotech.basiclib.http.api.device.dto;

/**
 * A product (printer model) the app supports.
 */
public class Production {
    private String productSn;
    private String productName;
    private String productIconUrl;
    private String productNum;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;

    public String getProductSn() {
        return productSn;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductIconUrl() {
        return productIconUrl;
    }

    public String getProductNum() {
        return productNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
