/*
 * Request body for a new order, fixed at construction. Gson writes payType by its constant name,
 * e.g. ALIPAY_APP.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;
import com.yd.pdwrj.net.net.constants.PayTypeEnum;

/**
 * Body of createOrder: {"productId", "payType", "phone"}.
 */
public class CreateOrderDto extends BaseDto {
    private long productId;
    /**
     * The value comes from PayTypeEnum, so only the channels declared there can be sent.
     */
    private PayTypeEnum payType;
    private String phone;

    public CreateOrderDto(long productId, PayTypeEnum payType, String phone) {
        this.productId = productId;
        this.payType = payType;
        this.phone = phone;
    }
}
