package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** Stand-in for Google Mobile Ads' PublisherAdView (not served by any registry here): a banner view that shows the first of its sizes. */
public final class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes.length == 0 ? null : adSizes[0]);
    }
}
