// Stand-in for the Baidu Map SDK's CoordType: the coordinate system named to SDKInitializer.
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
