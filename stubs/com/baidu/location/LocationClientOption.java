// Stand-in for the Baidu Location SDK's LocationClientOption: the settings of a LocationClient.
// Only openGps is kept, as it is the one that changes what the stand-in client does (GPS is used
// only when it is set); the other settings are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAltitude(boolean needAltitude) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
