package com.yd.pdwrj.bean.eventbus;

/**
 * Result of the automatic login at start-up.
 */
public class AutoLoginEvent {
    private boolean success;

    public AutoLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
