/*
 * The constant names are what CreateOrderDto sends as payType.
 */
package com.yd.pdwrj.net.net.constants;

/**
 * Payment channels.
 */
public enum PayTypeEnum {
    ALIPAY_APP,
    WXPAY_APP
}
