// Stand-in for a place near a Baidu location fix.
package com.baidu.location;

public class Poi {
    private final String name;
    private final double rank;

    Poi(String name, double rank) {
        this.name = name;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
