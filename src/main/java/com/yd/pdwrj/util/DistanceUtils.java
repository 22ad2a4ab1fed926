package com.yd.pdwrj.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class DistanceUtils {

    /**
     * Distance in metres, as the map SDK's DistanceUtil gives it. Each point is given longitude first.
     */
    public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
        return DistanceUtil.getDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
    }
}
