// Stand-in for one route found by the Baidu route search: length (m) and travel time (s).
package com.baidu.mapapi.search.core;

public class RouteLine {
    private final int distance;
    private final int duration;

    public RouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
