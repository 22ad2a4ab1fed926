// Stand-in for the Baidu Location SDK's BDLocation: one fix, made by LocationClient from an
// android.location.Location. Coordinates are the device's as they are (no datum conversion).
// There is no reverse geocoder: the address fields are read from the fix's extras ("address",
// "province", "city") when the device put them there, else they stay null.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float radius;
    private final String networkLocationType;
    private String addrStr;
    private String province;
    private String city;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        radius = location.getAccuracy();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        // "ll" marks a satellite fix; a network fix does not say whether it came from wifi or cells
        networkLocationType = gps ? "ll" : null;
        Bundle extras = location.getExtras();
        if (extras != null) {
            addrStr = extras.getString("address");
            province = extras.getString("province");
            city = extras.getString("city");
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    // Accuracy radius in metres
    public float getRadius() {
        return radius;
    }

    public String getNetworkLocationType() {
        return networkLocationType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
