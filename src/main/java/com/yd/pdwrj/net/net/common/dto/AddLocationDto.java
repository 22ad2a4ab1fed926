/*
 * Request body for recording a location. The setters return this, so a body can be chained, e.g.
 * new AddLocationDto().setAddress(a).setLatituide(lat). Coordinates left unset are sent as 0.0.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of addLocation: {"address", "latituide", "logituide", "netName"}.
 */
public class AddLocationDto extends BaseDto {
    private String address;
    private double latituide;
    private double logituide;
    private String netName;

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
