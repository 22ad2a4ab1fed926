/*
 * Request body naming the user whose sharing state is asked for.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of isUserLocationShared: {"userName"}.
 */
public class IsUserLocationSharedDto extends BaseDto {
    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
