package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (not served by any registry here): the events of a banner or native loader. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
