package com.yd.pdwrj.net.net.constants;

/**
 * Status of an order on the server.
 */
public enum PayStatusEnum {
    PENDING,
    PAID,
    REFUNDED,
    CLOSED
}
