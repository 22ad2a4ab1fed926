package com.yd.pdwrj.net;

/**
 * EventBus event: the result of a login, posted by LoginInterface.Login.
 */
public class LoginResponseBean {
    private ResponseHeadBean head;

    public ResponseHeadBean getHead() {
        return head;
    }

    public LoginResponseBean setHead(ResponseHeadBean head) {
        this.head = head;
        return this;
    }
}
