/*
 * Request body holding one city name, set only through the constructor.
 */
package com.yd.pdwrj.net.net.common.dto;

import com.yd.pdwrj.net.net.BaseDto;

/**
 * Body of isCityFree: {"city"}.
 */
public class CityDto extends BaseDto {
    private String city;

    public CityDto(String city) {
        this.city = city;
    }
}
