// Stand-in for a marker on the Baidu map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final int zIndex;
    private final float anchorX, anchorY;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public int getZIndex() {
        return zIndex;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }
}
