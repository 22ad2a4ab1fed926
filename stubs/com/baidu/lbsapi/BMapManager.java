// Stand-in for the Baidu Panorama SDK's BMapManager: there is no engine or key check, so init
// reports success (0) to its listener at once.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) {
            listener.onGetPermissionState(0);
        }
        return true;
    }
}
