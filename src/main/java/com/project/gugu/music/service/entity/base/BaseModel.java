package com.project.gugu.music.service.entity.base;

/**
 * Envelope of every backend reply: {"status": "...", "errorMsg": null, "data": ...}. A null
 * errorMsg means success.
 */
public class BaseModel<T> {
    private String status;
    private String errorMsg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
