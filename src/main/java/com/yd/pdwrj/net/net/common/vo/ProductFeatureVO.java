/*
 * Read-only view of one feature of a product, filled by Gson from the answer. expireLength is
 * paired with expireUnit, e.g. 3 and MONTH.
 */
package com.yd.pdwrj.net.net.common.vo;

import com.yd.pdwrj.net.net.constants.ExpireUnitEnum;

/**
 * What a product grants: an amount limit and/or a duration.
 */
public class ProductFeatureVO {
    private boolean limitAmount;
    private String amountDesc;
    private boolean limitExpireTime;
    private int expireLength;
    private ExpireUnitEnum expireUnit;

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
