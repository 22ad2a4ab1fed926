package com.yd.pdwrj.bean.eventbus;

/**
 * The user logged in.
 */
public class LoginSucceed {
}
