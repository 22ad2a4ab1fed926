// Stand-in for the Baidu Map SDK's Overlay: something added to a map (a Marker or a Polyline).
package com.baidu.mapapi.map;

public abstract class Overlay {

    public void setZIndex(int zIndex) {
    }
}
