package com.jalreza.libs.testsuite.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ad spots of the app, keyed by spot number in spot order.
 */
public class AdMediaInfo {
    private final Map<Integer, AdSpotInfo> spots = new LinkedHashMap<>();

    public void add(AdSpotInfo spot) {
        spots.put(spot.getSpotNo(), spot);
    }

    public Map<Integer, AdSpotInfo> getSpots() {
        return spots;
    }
}
