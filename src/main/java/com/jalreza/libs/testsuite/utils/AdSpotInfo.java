package com.jalreza.libs.testsuite.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ad spot: its number, its type (the ad format, or "error" when the config names a network
 * this app has no code for) and the networks serving it, keyed by network name.
 */
public class AdSpotInfo {
    private final int spotNo;
    private final String type;
    private final Map<String, AdNetworkParameters> networkParametersMap = new LinkedHashMap<>();

    public AdSpotInfo(int spotNo, String type) {
        this.spotNo = spotNo;
        this.type = type;
    }

    public AdSpotInfo add(AdNetworkParameters parameters) {
        networkParametersMap.put(parameters.getNetwork(), parameters);
        return this;
    }

    public int getSpotNo() {
        return spotNo;
    }

    public String getType() {
        return type;
    }

    public Map<String, AdNetworkParameters> getNetworkParametersMap() {
        return networkParametersMap;
    }
}
