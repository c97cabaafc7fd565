package com.project.aimotech.basiclib.http.dto;

/**
 * The envelope of a paged answer: ResultDto's fields plus the paging of the data list.
 */
public class ResultPagerDto<T> {
    private int status;
    private String msg;
    private T data;
    private int pageNum;
    private int pageSize;
    private long total;
    private boolean hasNextPage;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }
}
