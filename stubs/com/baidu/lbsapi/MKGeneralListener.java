// Stand-in for the Baidu Panorama SDK's MKGeneralListener: told the result of BMapManager.init
// (0 = success).
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int status);
}
