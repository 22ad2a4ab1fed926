package com.yd.pdwrj.bean.eventbus;

import com.yd.pdwrj.net.net.DataResponse;

/**
 * The server's answer to whether the current city is free to use.
 */
public class IsCityFreeEvent {
    private DataResponse<Boolean> cityFree;

    public IsCityFreeEvent(DataResponse<Boolean> cityFree) {
        this.cityFree = cityFree;
    }

    public DataResponse<Boolean> getCityFree() {
        return cityFree;
    }
}
