package com.yd.pdwrj.net.net;

/**
 * Server answer {"code", "message"}. Code 0 means success.
 */
public class ApiResponse {
    private int code;
    private String message;

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public ApiResponse setCode(int code) {
        this.code = code;
        return this;
    }

    // Never null, callers compare it with ""
    public String getMessage() {
        return message == null ? "" : message;
    }

    public ApiResponse setMessage(String message) {
        this.message = message;
        return this;
    }
}
