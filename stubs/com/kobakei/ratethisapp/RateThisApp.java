package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for RateThisApp (not served by any registry here): counts launches and days since install,
 * and once the configured criteria are met asks for a rating ("Later" starts the count again).
 */
public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;
        private int titleId;
        private int messageId;
        private int yesButtonId;
        private int noButtonId;
        private int cancelButtonId;
        private String url;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Counts one launch; the first call also records the install time. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false;
        long installDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        if (installDate == 0) return false;
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.criteriaLaunchTimes
                && System.currentTimeMillis() - installDate >= config.criteriaInstallDays * DAY_MS;
    }

    /** Shows the rating dialog with the given theme when the criteria are met; returns whether it did. */
    public static boolean showRateDialogIfNeeded(final Context context, int themeId) {
        if (!shouldShowRateDialog(context)) return false;
        final SharedPreferences prefs = prefs(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
        // When no title or message id is set, the dialog has no title or message, and unset
        // buttons fall back to the platform's OK, No and Cancel strings; the RateThisApp library
        // instead fills each of these from its own bundled rate-dialog strings.
        if (config.titleId != 0) builder.setTitle(config.titleId);
        if (config.messageId != 0) builder.setMessage(config.messageId);
        builder.setPositiveButton(config.yesButtonId != 0 ? config.yesButtonId : android.R.string.ok, (d, w) -> {
            prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
            String url = !TextUtils.isEmpty(config.url) ? config.url
                    : "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no store or browser on this device
            }
        });
        builder.setNegativeButton(config.noButtonId != 0 ? config.noButtonId : android.R.string.no,
                (d, w) -> prefs.edit().putBoolean(KEY_OPT_OUT, true).apply());
        builder.setNeutralButton(config.cancelButtonId != 0 ? config.cancelButtonId : android.R.string.cancel,
                (d, w) -> restartCount(prefs));
        builder.setOnCancelListener(d -> restartCount(prefs));
        builder.show();
        return true;
    }

    private static void restartCount(SharedPreferences prefs) {
        prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).putInt(KEY_LAUNCH_TIMES, 0).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
