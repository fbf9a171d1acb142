package com.google.firebase;

/** Stand-in for Firebase's FirebaseOptions (not served by any registry here): the app's API key. */
public final class FirebaseOptions {

    private final String apiKey;

    FirebaseOptions(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
