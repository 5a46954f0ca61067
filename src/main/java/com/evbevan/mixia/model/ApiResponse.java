package com.evbevan.mixia.model;

/**
 * The envelope of every reply of the app's server: {"success": true, "code": 0, "message": "ok",
 * "data": ...}. A request counts as done only with HTTP 2xx, a body, and success true.
 */
public class ApiResponse<T> {
    private boolean success;
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return this.success;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public T getData() {
        return this.data;
    }
}
