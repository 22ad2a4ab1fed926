/*
 * Carries success and message, both fixed in the constructor with no setters, so a receiver reads
 * exactly what the sender built.
 */
package com.yd.pdwrj.bean.eventbus;

/**
 * Result of register-then-login; message explains a failure.
 */
public class RegisterLoginEvent {
    private boolean success;
    private String message;

    public RegisterLoginEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
