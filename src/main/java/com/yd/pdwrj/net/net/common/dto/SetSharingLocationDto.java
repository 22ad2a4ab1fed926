/*
 * Request body carrying the single on/off flag, set only by the constructor.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of setShareMyLocation: {"shared"}.
 */
public class SetSharingLocationDto extends BaseDto {
    private boolean shared;

    public SetSharingLocationDto(boolean shared) {
        this.shared = shared;
    }
}
