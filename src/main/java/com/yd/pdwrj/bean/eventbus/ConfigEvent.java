package com.yd.pdwrj.bean.eventbus;

import java.util.Map;

/**
 * Result of the config request. type: 0 = network failure, 1 = the server answered with an
 * error, anything else = success with map holding the config.
 */
public class ConfigEvent {
    private int type;
    private Map<String, String> map;

    public ConfigEvent(int type, Map<String, String> map) {
        this.type = type;
        this.map = map;
    }

    public int getType() {
        return type;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
