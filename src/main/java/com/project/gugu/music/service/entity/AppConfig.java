/*
 * Holds the app configuration (ad settings, feature flags, API keys and links) as a process-wide
 * singleton stored as JSON in preferences. getInstance creates a default object under a lock; init
 * replaces it with the JSON saved under app_configs_json when there is any, and saveInstance
 * writes the current or a given object back. Gson fills the private fields directly, so JSON keys
 * follow the field names, and because every class here has a no-argument constructor, keys missing
 * from the JSON keep the field defaults. Getters substitute default beans for missing ad sections
 * and built-in ids for empty ad units.
 */
package com.project.gugu.music.service.entity;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.project.gugu.music.app.App;
import com.project.gugu.music.utils.AdConstants;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;

import java.util.List;
import java.util.Random;

public class AppConfig {
    /**
     * Replaced by init and saveInstance(config) outside LOCK; getInstance takes the lock only
     * around first creation.
     */
    private static AppConfig INSTANCE;
    private final static Object LOCK = new Object();
    /**
     * Preference key under which the whole object is stored as a single JSON string.
     */
    private static final String APP_CONFIG_PREF_KEY = "app_configs_json";
    private boolean  ad_enable = true;
    private boolean  bb_enable = false;
    private boolean  downloadable = false;
    private boolean  geoIpEnabled = false;
    private boolean  checkAppVer = false;
    private boolean  logDLErrorEnabled = false;
    /**
     * isUnderReview and isStrictMode, together with downloadable and bb_enable, decide
     * hasPermission.
     */
    private boolean  isUnderReview = false;
    private boolean  isStrictMode = false;
    private int event_statistics = 0;
    //广告配置
    private AdConfigBean adConfig;
    /**
     * Null unless the saved JSON supplies it; getRandomKey then falls back to the Firebase API
     * key.
     */
    private YTAPIKeysBean ytApiKeys;
    /**
     * Static, so Gson neither writes nor reads it; it keeps the index returned by the last
     * getRandomKey call, -1 before the first.
     */
    private static int curIndex = -1;
    private String url_follow_us;
    private String url_google_play;
    /**
     * Stays 5 when the JSON has no ad_limit key.
     */
    private int ad_limit = 5;

    /**
     * Creates a default object on first use; after init or saveInstance(config) it returns the
     * replacement instead.
     */
    public static AppConfig getInstance() {
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new AppConfig();
            }
            return INSTANCE;
        }
    }
    /**
     * Empty or missing JSON leaves the current instance untouched; otherwise a newly parsed object
     * replaces the static one, so references taken from getInstance earlier keep pointing at the
     * old object.
     */
    public void init() {
       String json = PrefsUtils.getString(APP_CONFIG_PREF_KEY, "");
       if(!TextUtils.isEmpty(json)) {
           INSTANCE = fromJson(json);
       }
    }

    /**
     * Installs config as the current instance and persists it in one step.
     */
    public static void saveInstance(AppConfig config) {
        INSTANCE = config;
        PrefsUtils.putString(APP_CONFIG_PREF_KEY, toJson(config));
    }

    /**
     * Persists the current instance; setters only change memory, so this has to run after them for
     * the change to survive a restart.
     */
    public static void saveInstance() {
        PrefsUtils.putString(APP_CONFIG_PREF_KEY, toJson(INSTANCE));
    }

    private static AppConfig fromJson(String json) {
        return new Gson().fromJson(json,AppConfig.class);
    }

    private static String toJson(AppConfig config) {
        return new Gson().toJson(config);
    }

    public boolean isAd_enable() {
        return ad_enable;
    }

    public void setAd_enable(boolean ad_enable) {
        this.ad_enable = ad_enable;
    }

    public boolean isBb_enable() {
        return bb_enable;
    }

    public void setBb_enable(boolean bb_enable) {
        this.bb_enable = bb_enable;
    }

    public boolean isDownloadable() {
        PreferenceManager.getDefaultSharedPreferences(App.getApp().getApplicationContext());
        return downloadable;
    }

    /**
     * Strict mode always denies. Otherwise the downloadable flag decides while under review and
     * bb_enable decides outside review; for example strict false, under review true, downloadable
     * false gives false even when bb_enable is true.
     */
    public boolean hasPermission() {
        return !isStrictMode && (isUnderReview ? isDownloadable() : isBb_enable());
    }

    public void setDownloadable(boolean enabled) {
        this.downloadable = enabled;
    }

    /**
     * A missing adConfig yields a fresh default bean on each call; it is not stored, so setters
     * called on it do not persist.
     */
    public AdConfigBean getAdConfig() {
        return adConfig == null ? new AdConfigBean():adConfig;
    }

    public void setAdConfig(AdConfigBean adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Each static shortcut goes through getInstance and the null-substituting getters, so these
     * return a bean even when the JSON had no ad section.
     */
    public static AdConfigBean.AdBannerBean getBannerAd() {
        return AppConfig.getInstance().getAdConfig().getAd_banner();
    }

    public static AdConfigBean.AdInterstitialBean getInterstitialAd() {
        return AppConfig.getInstance().getAdConfig().getAd_interstitial();
    }

    public static AdConfigBean.AdNativeBean getNativeAd() {
        return AppConfig.getInstance().getAdConfig().getAd_native();
    }

    public static AdConfigBean.AdRewardedBean getRewardedAd() {
        return AppConfig.getInstance().getAdConfig().getAd_rewarded();
    }


    public boolean isCheckAppVer() {
        return checkAppVer;
    }

    public void setCheckAppVer(boolean checkAppVer) {
        this.checkAppVer = checkAppVer;
    }

    public boolean isGeoIpEnabled() {
        return geoIpEnabled;
    }

    public void setGeoIpEnabled(boolean geoIpEnabled) {
        this.geoIpEnabled = geoIpEnabled;
    }

    public YTAPIKeysBean getYtApiKeys() {
        return ytApiKeys;
    }

    public void setYtApiKeys(YTAPIKeysBean ytApiKeys) {
        this.ytApiKeys = ytApiKeys;
    }
    /**
     * With several keys a random index is drawn, and if it equals the previous pick it is drawn
     * once more, so a repeat is less likely but still possible; for example with 3 keys and last
     * index 1, draws of 1 then 2 return key 2. A single key is returned as is. With no bean or an
     * empty or null list, the Firebase app's API key is used, which needs FirebaseApp to be
     * initialised.
     */
    public static String getRandomKey() {
        YTAPIKeysBean keys = AppConfig.getInstance().getYtApiKeys();
        if(keys != null) {
            List<String> apiKeys = keys.getKeys();
            if(apiKeys != null && !apiKeys.isEmpty()) {
                int size = apiKeys.size();
                if(size > 1) {
                    Random random = new Random();
                    int nextIndex = random.nextInt(size);
                    if(curIndex == nextIndex) {
                        nextIndex = random.nextInt(size);
                    }
                    curIndex = nextIndex;
                    return apiKeys.get(nextIndex);
                }else {
                    return apiKeys.get(0);
                }
            }
        }
        return FirebaseApp.getInstance().getOptions().getApiKey();
    }
    public boolean isLogDLErrorEnabled() {
        return logDLErrorEnabled;
    }

    public void setLogDLErrorEnabled(boolean logDLErrorEnabled) {
        this.logDLErrorEnabled = logDLErrorEnabled;
    }

    public int getEvent_statistics() {
        return event_statistics;
    }

    public void setEvent_statistics(int eventId) {
        this.event_statistics = eventId;
    }

    /**
     * Falls back to a built-in link when the configured value is null or empty.
     */
    public String getUrl_follow_us() {
        return TextUtils.isEmpty(url_follow_us)? "https://twitter.com/example_account" : url_follow_us;
    }

    /**
     * Falls back to YYConstants.URL_GOOGLE_PLAY when the configured value is null or empty.
     */
    public String getUrl_google_play() {
        return TextUtils.isEmpty(url_google_play)? YYConstants.URL_GOOGLE_PLAY : url_google_play;
    }

    public int getAd_limit() {
        return ad_limit;
    }

    public void setAd_limit(int ad_limit) {
        this.ad_limit = ad_limit;
    }

    public boolean isUnderReview() {
        return isUnderReview;
    }

    public void setUnderReview(boolean underReview) {
        isUnderReview = underReview;
    }

    public boolean isStrictMode() {
        return isStrictMode;
    }

    public void setStrictMode(boolean strictMode) {
        isStrictMode = strictMode;
    }

    /**
     * Has no setter, so the key list comes only from JSON through Gson.
     */
    public static class YTAPIKeysBean {
        private List<String> keys;

        public List<String> getKeys() {
            return keys;
        }

    }

    /**
     * Ad settings read from the adConfig object in the JSON; its ad_enable is separate from
     * AppConfig's own ad_enable.
     */
    public static class AdConfigBean {
        private boolean ad_enable = true;
        private AdBannerBean ad_banner;
        private AdNativeBean ad_native;
        private AdInterstitialBean ad_interstitial;
        private AdRewardedBean ad_rewarded;
        /**
         * Default 3 * 60 * 1000 = 180000 when the JSON omits it.
         */
        private int impression_interval = 3 * 60 * 1000;
        private boolean ad_click_statistics = false;
        private boolean ad_strict_mode = true; //默认严格模式
        private boolean ad_under_review = false;

        public boolean isAd_enable() {
            return ad_enable;
        }

        public void setAd_enable(boolean ad_enable) {
            this.ad_enable = ad_enable;
        }

        public int getImpression_interval() {
            return impression_interval;
        }

        public void setImpression_interval(int impression_interval) {
            this.impression_interval = impression_interval;
        }

        public boolean isAd_under_review() {
            return ad_under_review;
        }

        public void setAd_under_review(boolean ad_under_review) {
            this.ad_under_review = ad_under_review;
        }

        /**
         * Like the getters below, returns a new default bean when the field is null; that bean is
         * not stored back.
         */
        public AdBannerBean getAd_banner() {
            return ad_banner == null ? new AdBannerBean() : ad_banner;
        }

        public void setAd_banner(AdBannerBean ad_banner) {
            this.ad_banner = ad_banner;
        }

        public AdInterstitialBean getAd_interstitial() {
            return ad_interstitial == null ? new AdInterstitialBean() : ad_interstitial;
        }

        public void setAd_interstitial(AdInterstitialBean ad_interstitial) {
            this.ad_interstitial = ad_interstitial;
        }

        public AdNativeBean getAd_native() {
            return ad_native == null ? new AdNativeBean() : ad_native;
        }

        public void setAd_native(AdNativeBean ad_native) {
            this.ad_native = ad_native;
        }

        public AdRewardedBean getAd_rewarded() {
            return ad_rewarded == null ? new AdRewardedBean() : ad_rewarded;
        }

        public void setAd_rewarded(AdRewardedBean ad_rewarded) {
            this.ad_rewarded = ad_rewarded;
        }

        public boolean isAd_click_statistics() {
            return ad_click_statistics;
        }

        public void setAd_click_statistics(boolean ad_click_statistics) {
            this.ad_click_statistics = ad_click_statistics;
        }

        public boolean isAd_strict_mode() {
            return ad_strict_mode;
        }

        public void setAd_strict_mode(boolean ad_strict_mode) {
            this.ad_strict_mode = ad_strict_mode;
        }

        /**
         * The unit getter falls back to AdConstants.ADMOB_BANNER when unit_default is null or
         * empty.
         */
        public static class AdBannerBean {
            private int type = 0;
            private String unit_default;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getUnit_default() {
                return TextUtils.isEmpty(unit_default) ? AdConstants.ADMOB_BANNER : unit_default;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }
        }

        /**
         * Each of the three unit ids has its own fallback constant, used when the configured id is
         * null or empty.
         */
        public static class AdNativeBean {
            private int type = 0;
            private boolean enable = true;
            private String unit_default;
            private String unit_search;
            private String unit_myMusic;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getUnit_default() {
                return TextUtils.isEmpty(unit_default) ? AdConstants.ADMOB_NATIVE_01 : unit_default;
            }

            public String getUnit_myMusic() {
                return TextUtils.isEmpty(unit_myMusic) ? AdConstants.ADMOB_NATIVE_02 : unit_myMusic;
            }

            public String getUnit_search() {
                return TextUtils.isEmpty(unit_search) ? AdConstants.ADMOB_NATIVE_03 : unit_search;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }

            public void setUnit_myMusic(String unit_myMusic) {
                this.unit_myMusic = unit_myMusic;
            }

            public void setUnit_search(String unit_search) {
                this.unit_search = unit_search;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }
        }

        public static class AdInterstitialBean {
            private int type = 0;
            private String unit_default;
            /**
             * Defaults to false, unlike the native and rewarded beans, whose enable defaults to
             * true.
             */
            private boolean enable;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            /**
             * True only when type equals YYConstants.AD_TYPE_FB; the default type 0 gives false
             * unless that constant is 0.
             */
            public boolean isFacebook() {
                return type == YYConstants.AD_TYPE_FB;
            }

            public String getUnit_default() {
                return TextUtils.isEmpty(unit_default) ? AdConstants.ADMOB_INTERSTITIAL : unit_default;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }
        }

        public static class AdRewardedBean {
            private int type = 0;
            /**
             * Stays 20 when the JSON has no downloadLimit key.
             */
            private int downloadLimit = 20;
            private boolean enable = true;
            private String unit_default;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getDownloadLimit() {
                return downloadLimit;
            }

            public void setDownloadLimit(int downloadLimit) {
                this.downloadLimit = downloadLimit;
            }

            public String getUnit_default() {
                return TextUtils.isEmpty(unit_default) ? AdConstants.ADMOB_REWARDED : unit_default;
            }

            public void setUnit_default(String unit_default) {
                this.unit_default = unit_default;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }
        }
    }
}
