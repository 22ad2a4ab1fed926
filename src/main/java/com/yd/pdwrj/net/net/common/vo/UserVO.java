package com.yd.pdwrj.net.net.common.vo;

/**
 * A friend in the friend list.
 */
public class UserVO {
    private String userName;
    private String friendRemark;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
