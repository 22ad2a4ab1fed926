package com.yd.pdwrj.net.net;

/**
 * Request body base; on its own it is sent as "{}".
 */
public class BaseDto {
}
