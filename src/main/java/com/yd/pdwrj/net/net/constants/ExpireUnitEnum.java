/*
 * Each unit carries a fixed text label, which getDesc returns for that constant.
 */
package com.yd.pdwrj.net.net.constants;

/**
 * Unit of a product feature's duration.
 */
public enum ExpireUnitEnum {
    DAY("天"),
    MONTH("月"),
    YEAR("年"),
    FOREVER("永久");

    private final String desc;

    ExpireUnitEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
