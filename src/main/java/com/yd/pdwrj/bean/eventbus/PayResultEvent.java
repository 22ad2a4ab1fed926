package com.yd.pdwrj.bean.eventbus;

/**
 * Final outcome of a payment; result is the message shown when it failed.
 */
public class PayResultEvent {
    private boolean succes;
    private String result;

    public PayResultEvent setSucces(boolean succes) {
        this.succes = succes;
        return this;
    }

    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }

    public boolean isSucces() {
        return succes;
    }

    public String getResult() {
        return result;
    }
}
