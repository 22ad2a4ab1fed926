package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of processRequestTwoWay: {"id", "agree", "remark"}; agree true accepts the request.
 */
public class ProcessRequestFriendTwoWayDto extends BaseDto {
    private long id;
    private boolean agree;
    private String remark;

    public ProcessRequestFriendTwoWayDto(long id, boolean agree, String remark) {
        this.id = id;
        this.agree = agree;
        this.remark = remark;
    }
}
