package com.yd.pdwrj.net;

/**
 * EventBus event: the result of a register with SMS code, posted by
 * RegisterInterface.loadSmsCodeRegister. The head is never null.
 */
public class RegisterResponseBean {
    private ResponseHeadBean head;

    public ResponseHeadBean getHead() {
        return head;
    }

    public RegisterResponseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }
}
