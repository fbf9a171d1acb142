package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for Firebase's FirebaseApp (not served by any registry here): the default app, whose
 * options are read, as Firebase reads them, from the string resource google_api_key (null if the
 * app has none).
 */
public final class FirebaseApp {

    private static volatile FirebaseApp defaultApp;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            Resources res = context.getResources();
            int id = res.getIdentifier("google_api_key", "string", context.getPackageName());
            defaultApp = new FirebaseApp(new FirebaseOptions(id == 0 ? null : res.getString(id)));
        }
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = defaultApp;
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return app;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
