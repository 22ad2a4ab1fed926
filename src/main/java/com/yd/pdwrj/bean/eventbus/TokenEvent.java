package com.yd.pdwrj.bean.eventbus;

/**
 * The server rejected the login token (expired or missing).
 */
public class TokenEvent {
}
