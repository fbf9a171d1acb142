/*
 * Wraps one network's parameters as a row of NetworkDetailsListAdapter, which reads them back
 * through getParamsInfo to draw the row.
 */
package com.jalreza.libs.testsuite.viewdata;

import com.jalreza.libs.testsuite.utils.AdNetworkParameters;

/**
 * A row of a spot's network list.
 */
public class AdNetworkItem {
    private final AdNetworkParameters paramsInfo;

    public AdNetworkItem(AdNetworkParameters paramsInfo) {
        this.paramsInfo = paramsInfo;
    }

    public AdNetworkParameters getParamsInfo() {
        return paramsInfo;
    }
}
