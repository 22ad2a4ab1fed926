/*
 * Request body answering a location request. The requestCode ties the reply to the request it
 * answers, and agree carries the decision.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of replyGetLocation: {"otherUserName", "requestCode", "agree"}.
 */
public class ReplyLocationDto extends BaseDto {
    private String otherUserName;
    private String requestCode;
    private boolean agree;

    public ReplyLocationDto(String otherUserName, String requestCode, boolean agree) {
        this.otherUserName = otherUserName;
        this.requestCode = requestCode;
        this.agree = agree;
    }
}
