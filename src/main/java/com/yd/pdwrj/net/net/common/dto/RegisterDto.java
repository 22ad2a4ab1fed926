/*
 * Request body for account creation. User name, password and SMS code are all given at
 * construction.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of register: {"userName", "password", "smsCode"}.
 */
public class RegisterDto extends BaseDto {
    private String userName;
    private String password;
    private String smsCode;

    public RegisterDto(String userName, String password, String smsCode) {
        this.userName = userName;
        this.password = password;
        this.smsCode = smsCode;
    }
}
