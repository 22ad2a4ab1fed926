// Stand-in for the Baidu Panorama SDK's BMapManager: there is no engine or key check, so init
// records that it ran and reports success (0) to its listener at once.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    private final Context context;
    private boolean initialized;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(MKGeneralListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
