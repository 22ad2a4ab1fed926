/*
 * Request body holding the phone number, set only by the constructor.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of sendSms: {"phone"}.
 */
public class SmsDto extends BaseDto {
    private String phone;

    public SmsDto(String phone) {
        this.phone = phone;
    }
}
