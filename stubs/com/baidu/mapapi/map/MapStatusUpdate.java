// Stand-in for a Baidu map status change: the values it sets, the others kept.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    private final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    MapStatus applyTo(MapStatus s) {
        return new MapStatus(change.target != null ? change.target : s.target,
                Float.isNaN(change.zoom) ? s.zoom : change.zoom,
                Float.isNaN(change.overlook) ? s.overlook : change.overlook);
    }
}
