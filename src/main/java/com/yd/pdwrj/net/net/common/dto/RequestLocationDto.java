/*
 * Request body for asking another user's location. The int type is sent as given and is not
 * checked here.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of requestGetLocation: {"otherUserName", "type"}.
 */
public class RequestLocationDto extends BaseDto {
    private String otherUserName;
    private int type;

    public RequestLocationDto(String otherUserName, int type) {
        this.otherUserName = otherUserName;
        this.type = type;
    }
}
