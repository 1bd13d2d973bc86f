// Stand-in for the Baidu map's gesture/compass settings (kept, nothing is drawn).
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean compass = true, zoomGestures = true, scrollGestures = true, overlookingGestures = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlookingGestures;
    }
}
