// Stand-in for the Baidu map's overlay options (only markers are used here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Marker createMarker();
}
