// Stand-in for the Baidu Map SDK's BitmapDescriptor: names the image of a marker. Nothing is
// drawn, so it keeps only the drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
