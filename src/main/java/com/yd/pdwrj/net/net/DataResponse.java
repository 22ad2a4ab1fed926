package com.yd.pdwrj.net.net;

/**
 * Server answer {"code", "message", "data"}.
 */
public class DataResponse<T> extends ApiResponse {
    private T data;

    public T getData() {
        return data;
    }
}
