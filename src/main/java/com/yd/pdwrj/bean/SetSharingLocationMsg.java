package com.yd.pdwrj.bean;

/**
 * Push message, posted on EventBus: userName turned location sharing off. Filled by Gson.
 */
public class SetSharingLocationMsg {
    private String userName = "";

    public String getUserName() {
        return userName;
    }
}
