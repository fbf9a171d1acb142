package com.project.gugu.music.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's display language. The chosen code is kept in the default shared preferences under
 * YYConstants.KEY_APP_LANGUAGE ("en", "zh" or "zh_CN", "zh_TW", "ja" or "jp", "th", ...);
 * "default" or nothing means the system language.
 */
public class LanguageUtil {

    /**
     * A context whose resources use the chosen language; it also becomes the default locale. With
     * no choice the context is returned as it is.
     */
    public static Context attachBaseContext(Context context) {
        Locale locale = chosenLocale(context);
        if (locale == null) return context;
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * The language of the context's resources in the backend's form ("en", "zh_TW", "zh_CN",
     * "ja", ...), sent as the catalogue language.
     */
    public static String getLanguageQuery(Context context) {
        return toQuery(context.getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * The default locale's language in the same form.
     */
    public static String getLanguageCode() {
        return toQuery(Locale.getDefault());
    }

    private static Locale chosenLocale(Context context) {
        String code = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(YYConstants.KEY_APP_LANGUAGE, null);
        if (TextUtils.isEmpty(code) || "default".equals(code)) return null;
        if ("zh".equals(code)) return Locale.SIMPLIFIED_CHINESE;
        if ("jp".equals(code)) return Locale.JAPANESE;
        String[] parts = code.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static String toQuery(Locale locale) {
        String language = locale.getLanguage();
        if (!"zh".equals(language)) return language;
        String country = locale.getCountry();
        boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
                || "HK".equals(country) || "MO".equals(country);
        return traditional ? YYConstants.TRADITIONAL_CHINESE : YYConstants.SIMPLIFIED_CHINESE;
    }
}
