package com.yd.pdwrj.bean;

/**
 * Push message: a friend's answer to my request to see their location. Filled by Gson.
 */
public class ReplyAskForFriendLocationMsg {
    private String friendUserName;
    private String friendRemark;
    private boolean agreement;

    public String getFriendUserName() {
        return friendUserName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public boolean getAgreement() {
        return agreement;
    }
}
