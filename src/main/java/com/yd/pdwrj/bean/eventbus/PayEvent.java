package com.yd.pdwrj.bean.eventbus;

/**
 * Outcome of starting a payment: on success the order number to poll, otherwise a message.
 */
public class PayEvent {
    private boolean succesed;
    private String orderNo;
    private String msg;

    public PayEvent(boolean succesed, String orderNo, String msg) {
        this.succesed = succesed;
        this.orderNo = orderNo;
        this.msg = msg;
    }

    public boolean isSuccesed() {
        return succesed;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }
}
