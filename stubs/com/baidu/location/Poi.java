// Stand-in for the Baidu location SDK's com.baidu.location.Poi: a place near a location fix.
package com.baidu.location;

public class Poi {
    private final String id;
    private final String name;
    private final int rank;

    public Poi(String id, String name, int rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }
}
