package com.project.aimotech.basiclib.http.dto;

/**
 * The backend's JSON envelope {"status":int,"msg":String,"data":T}; status 2000 is success.
 */
public class ResultDto<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
