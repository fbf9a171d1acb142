/*
 * Wraps one spot as a row of AdSpotItemListAdapter, which draws the spot's number, type and
 * network names from it.
 */
package com.jalreza.libs.testsuite.viewdata;

import com.jalreza.libs.testsuite.utils.AdSpotInfo;

/**
 * A row of the spot list.
 */
public class AdSpotItem {
    private final AdSpotInfo adSpotInfo;

    public AdSpotItem(AdSpotInfo adSpotInfo) {
        this.adSpotInfo = adSpotInfo;
    }

    public AdSpotInfo getAdSpotInfo() {
        return adSpotInfo;
    }
}
