package com.yd.pdwrj.net.net.common.vo;

import com.yd.pdwrj.net.net.constants.PayStatusEnum;

import java.util.Map;

/**
 * An order on the server; payParams are what the payment SDK needs to pay it.
 */
public class OrderVO {
    private String orderNo;
    private PayStatusEnum payStatus;
    private Map<String, String> payParams;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }

    public Map<String, String> getPayParams() {
        return payParams;
    }
}
