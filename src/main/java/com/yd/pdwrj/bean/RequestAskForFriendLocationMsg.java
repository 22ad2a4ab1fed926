package com.yd.pdwrj.bean;

/**
 * Push message: a friend asks to see my location. requestCode is sent back unchanged with the
 * answer. Filled by Gson.
 */
public class RequestAskForFriendLocationMsg {
    private String friendUserName;
    private String requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getRequestCode() {
        return requestCode;
    }
}
