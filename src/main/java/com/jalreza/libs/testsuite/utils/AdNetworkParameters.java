package com.jalreza.libs.testsuite.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ad network serving a spot: its name ("admob", "adstir"...), the ad format and the
 * network's parameters (unit id...), in the order they were put.
 */
public class AdNetworkParameters {
    private final String network;
    private final String format;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public AdNetworkParameters(String network, String format) {
        this.network = network;
        this.format = format;
    }

    public AdNetworkParameters put(String key, Object value) {
        parameters.put(key, String.valueOf(value));
        return this;
    }

    public String getNetwork() {
        return network;
    }

    public String getFormat() {
        return format;
    }

    public String get(String key) {
        return parameters.get(key);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
