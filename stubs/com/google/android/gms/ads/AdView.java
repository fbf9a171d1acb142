package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' AdView (not served by any registry here): a banner view, see BaseAdView. */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
