package com.yd.pdwrj.bean;

/**
 * The "safe" push message as received. Filled by Gson.
 */
public class SafeMsg implements ISafeMsg {
    private String userName;

    @Override
    public String getUserName() {
        return userName;
    }
}
