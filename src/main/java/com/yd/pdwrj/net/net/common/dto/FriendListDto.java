package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of friendList and requestGetAddFriendList: {"pageIndex", "pageSize"}; pages start at 0.
 */
public class FriendListDto extends BaseDto {
    private int pageIndex;
    private int pageSize = 20;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
