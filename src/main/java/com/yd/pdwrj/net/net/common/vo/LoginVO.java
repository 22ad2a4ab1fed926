/*
 * Holds the login answer. getConfig and getConfigBoolean read the config map safely when the map
 * or a key is missing. userFeatures is the one field that can be replaced after parsing.
 */
package com.yd.pdwrj.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * The logged-in account: user name, token, server config and the features it holds.
 */
public class LoginVO {
    private String userName;
    private String token;
    private Map<String, String> config;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    /**
     * Gives def both when the map is absent and when the key is missing or mapped to null.
     */
    public String getConfig(String key, String def) {
        String value = config == null ? null : config.get(key);
        return value == null ? def : value;
    }

    public boolean getConfigBoolean(String key, boolean def) {
        String value = config == null ? null : config.get(key);
        // Only a present value is parsed. Boolean.parseBoolean accepts "true" in any case, so a
        // present "1" or "yes" gives false, not def.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
