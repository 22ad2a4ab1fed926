package com.yd.pdwrj.bean;

/**
 * Home area of a phone number from the local number-segment table. Every field is "" when the
 * number is not in the table.
 */
public class NumberAddressBean {
    private String province;
    private String city;
    private String area;
    private String type;

    public NumberAddressBean(String province, String city, String area, String type) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    // The area code, e.g. "010"
    public String getArea() {
        return area;
    }

    // The carrier, e.g. "移动"
    public String getType() {
        return type;
    }
}
