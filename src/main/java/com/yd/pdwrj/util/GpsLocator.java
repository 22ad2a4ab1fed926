package com.yd.pdwrj.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position of this device. HomeFragment writes each accepted fix here; other
 * screens create their own instance and read it back, so the values are shared by all instances.
 * Until a fix has been written, the coordinates come from the system's last known location.
 */
public class GpsLocator {
    private static double latitude;
    private static double longitude;
    private static double altitude;
    private static String address = "";

    private Context context;

    public GpsLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public double getLatitude() {
        if (latitude == 0) {
            Location location = getLastKnownLocation();
            return location != null ? location.getLatitude() : 0;
        }
        return latitude;
    }

    public double getLongitude() {
        if (longitude == 0) {
            Location location = getLastKnownLocation();
            return location != null ? location.getLongitude() : 0;
        }
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        GpsLocator.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        GpsLocator.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        GpsLocator.altitude = altitude;
    }

    public void setAddress(String address) {
        GpsLocator.address = address;
    }

    /**
     * The GPS fix if there is one, else the network fix; null without a fix or without the
     * location permission.
     */
    private Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
