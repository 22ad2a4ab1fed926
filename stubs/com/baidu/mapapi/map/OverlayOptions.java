// Stand-in for the Baidu Map SDK's OverlayOptions: the description of something to draw on a map;
// BaiduMap.addOverlay turns it into the matching Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
