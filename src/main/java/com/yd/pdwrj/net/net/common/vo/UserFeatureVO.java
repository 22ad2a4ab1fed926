package com.yd.pdwrj.net.net.common.vo;

import com.yd.pdwrj.net.net.constants.FeatureEnum;

import java.util.Date;

/**
 * A feature held by the account; a null expire time means it does not expire.
 */
public class UserFeatureVO {
    private FeatureEnum feature;
    private Date expireTime;

    public FeatureEnum getFeature() {
        return feature;
    }

    public Date getExpireTime() {
        return expireTime;
    }
}
