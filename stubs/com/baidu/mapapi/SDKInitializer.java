// Stand-in for the Baidu Map SDK's SDKInitializer: there is no native engine to start, so it only
// records that it was initialised and which coordinate system was chosen.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;
    private static CoordType coordType;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
