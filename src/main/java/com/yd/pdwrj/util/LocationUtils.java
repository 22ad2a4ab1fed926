package com.yd.pdwrj.util;

import android.content.Context;
import android.location.LocationManager;

import com.yd.pdwrj.base.MyApplication;

public class LocationUtils {

    /**
     * True when the device's location service is on, through GPS or the network provider.
     */
    public static boolean isAvailable() {
        LocationManager manager = (LocationManager) MyApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
