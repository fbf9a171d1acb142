package com.project.gugu.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.project.gugu.music.R;

/**
 * Picks the light or dark app theme from the system's night mode. Kept in the shape of a Kotlin
 * object with a companion: Java callers reach isDarkTheme through ThemeHelper.Companion.
 */
public final class ThemeHelper {

    public static final Companion Companion = new Companion();

    private ThemeHelper() {
    }

    /** Call before the activity's views are inflated. */
    public static void setTheme(Activity activity) {
        activity.setTheme(Companion.isDarkTheme(activity) ? R.style.DarkTheme : R.style.LightTheme);
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean isDarkTheme(Context context) {
            int nightMode = context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            return nightMode == Configuration.UI_MODE_NIGHT_YES;
        }
    }
}
