package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of requestFriend, isNotFriend and deleteFriend: {"otherUserName"}.
 */
public class RequestFriendDto extends BaseDto {
    private String otherUserName;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
