package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest (not served by any registry here): the local test ads need no targeting. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
