/*
 * Request body naming the other user. The setter returns this, so it can be chained after
 * construction.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of lastLocation: {"otherUserName"}.
 */
public class LastLocationDto extends BaseDto {
    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
