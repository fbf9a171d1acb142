package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ResponseInfo (not served by any registry here): the id of one ad response. */
public class ResponseInfo {

    private final String responseId;

    ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
