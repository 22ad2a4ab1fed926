// Stand-in for the Baidu Map SDK's CoordinateConverter. The conversion is the identity: every
// coordinate in this build (device fixes, server points, map) is kept in the same system, so
// converting returns the source point unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private LatLng source;

    public enum CoordType {
        COMMON
    }

    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    // Returns null when no source point was set.
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        return new LatLng(source.latitude, source.longitude);
    }
}
