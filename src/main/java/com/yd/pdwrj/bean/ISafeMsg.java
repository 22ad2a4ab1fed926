package com.yd.pdwrj.bean;

/**
 * Push message: a friend who asked for help reports being safe.
 */
public interface ISafeMsg {
    String getUserName();
}
