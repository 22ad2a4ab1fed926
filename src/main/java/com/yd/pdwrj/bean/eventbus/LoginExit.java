package com.yd.pdwrj.bean.eventbus;

/**
 * The user logged out.
 */
public class LoginExit {
}
