package com.yd.pdwrj.bean;

/**
 * A friend request, from a push message or the pending-request list. userName sent the request
 * and otherUserName answers it. Filled by Gson.
 */
public class JPushBean {
    private long id;
    private String userName;
    private String otherUserName;
    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
