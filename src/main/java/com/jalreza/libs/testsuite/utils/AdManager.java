/*
 * Holds the ad test suite's state and loaders. getAdMediaInfo rebuilds the spot list from the
 * AppConfig ad getters on every call, turning each config type into a network name.
 * createAdapterBase turns one network's parameters into a loader; each time it runs, it resets the
 * status view and then appends one line per ad event through log. The network list adapter is
 * stored here so NetworkDetailsActivity can read one of its rows by position.
 */
package com.jalreza.libs.testsuite.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalreza.libs.testsuite.viewdata.NetworkDetailsListAdapter;
import com.jalreza.webview.AdstirMraidView;
import com.project.gugu.music.R;
import com.project.gugu.music.databinding.AdItemNormalListLayoutBinding;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.utils.YYConstants;

/**
 * The ad test suite's state: the app's ad spots as the current ad config describes them, the
 * adapters that load one test ad of a spot's network, and the network list handed from the spot
 * screen to the network screen.
 */
public class AdManager {
    /**
     * The spot type that spot() gives when the config names a type network() cannot map; such a
     * spot has no networks.
     */
    private static final String TYPE_ERROR = "error";
    /** Spot number DownloadDialogFragment passes to its Adstir banner. */
    private static final int ADSTIR_SPOT = 3;

    /**
     * Created eagerly when the class loads; every caller shares it and so shares
     * networkDetailsListAdapter.
     */
    private static final AdManager INSTANCE = new AdManager();

    /**
     * Only the last list set is kept. Positions passed to NetworkDetailsActivity index into this
     * list, so it must be the list whose row was picked.
     */
    private NetworkDetailsListAdapter networkDetailsListAdapter;

    /** Loads one test ad of a network: into container (banner, native) or full screen. */
    public interface AdapterBase {
        void load(Activity activity, ViewGroup container, TextView status);
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Spots 1 banner, 2 interstitial, 3 native, 4 rewarded. The top banner is always AdMob; banner
     * type 1 adds the Adstir banner of the download dialog. The other formats name their network by
     * the config's type (YYConstants.AD_TYPE_*); an unknown type makes the spot "error".
     */
    public AdMediaInfo getAdMediaInfo() {
        // A new AdMediaInfo is built on each call, so the spots reflect the config at the time of
        // the call; spots are added in order 1 to 4.
        AdMediaInfo media = new AdMediaInfo();
        AppConfig.AdConfigBean.AdBannerBean banner = AppConfig.getBannerAd();
        AdSpotInfo bannerSpot = new AdSpotInfo(1, "banner")
                .add(new AdNetworkParameters("admob", "banner").put("unit_id", banner.getUnit_default()));
        // Example: with banner type 1, spot 1 holds two networks, "admob" and "adstir". Both get
        // the same unit_default, which the Adstir one stores as its "media".
        if (banner.getType() == 1) {
            bannerSpot.add(new AdNetworkParameters("adstir", "banner")
                    .put("media", banner.getUnit_default()).put("spot", ADSTIR_SPOT));
        }
        media.add(bannerSpot);

        AppConfig.AdConfigBean.AdInterstitialBean interstitial = AppConfig.getInterstitialAd();
        // If network() returns null, spot() drops these parameters and the spot shows as "error"
        // with an empty network list.
        media.add(spot(2, new AdNetworkParameters(network(interstitial.getType()), "interstitial")
                .put("unit_id", interstitial.getUnit_default())
                .put("enable", interstitial.isEnable())));

        AppConfig.AdConfigBean.AdNativeBean nativeAd = AppConfig.getNativeAd();
        media.add(spot(3, new AdNetworkParameters(network(nativeAd.getType()), "native")
                .put("unit_id", nativeAd.getUnit_default())
                .put("unit_my_music", nativeAd.getUnit_myMusic())
                .put("unit_search", nativeAd.getUnit_search())
                .put("enable", nativeAd.isEnable())));

        AppConfig.AdConfigBean.AdRewardedBean rewarded = AppConfig.getRewardedAd();
        media.add(spot(4, new AdNetworkParameters(network(rewarded.getType()), "rewarded")
                .put("unit_id", rewarded.getUnit_default())
                .put("download_limit", rewarded.getDownloadLimit())
                .put("enable", rewarded.isEnable())));
        return media;
    }

    /**
     * Any type other than the three constants gives null, which spot() checks.
     */
    private static String network(int type) {
        return type == YYConstants.AD_TYPE_ADMOB ? "admob"
                : type == YYConstants.AD_TYPE_FB ? "facebook"
                : type == YYConstants.AD_TYPE_TT ? "tt" : null;
    }

    private static AdSpotInfo spot(int spotNo, AdNetworkParameters parameters) {
        // Example: a native type matching none of the constants gives spot 3 the type "error" and
        // no networks, instead of "native".
        if (parameters.getNetwork() == null) return new AdSpotInfo(spotNo, TYPE_ERROR);
        return new AdSpotInfo(spotNo, parameters.getFormat()).add(parameters);
    }

    /**
     * The loader for a network this app has code for (AdMob in every format, Adstir banners), or
     * null.
     */
    public AdapterBase createAdapterBase(AdNetworkParameters parameters) {
        if (parameters == null) return null;
        // Read before the Adstir check, so it is null for Adstir, which uses "media" and "spot"
        // instead. Adstir gets its banner loader whatever its format says.
        String unitId = parameters.get("unit_id");
        if ("adstir".equals(parameters.getNetwork())) {
            return (activity, container, status) -> {
                container.removeAllViews();
                // put stored "spot" as a string, so it is parsed back to an int. The shown status
                // is written at once because no load listener is attached.
                container.addView(new AdstirMraidView(activity, parameters.get("media"),
                        Integer.parseInt(parameters.get("spot")), AdstirMraidView.AdSize.Size320x50, 60));
                status.setText(R.string.ts_status_shown);
            };
        }
        // Every other network, including facebook, tt and a null name, gets no loader.
        if (!"admob".equals(parameters.getNetwork())) return null;
        switch (parameters.getFormat()) {
            case "banner":
                return (activity, container, status) -> {
                    // setText clears the previous run's log; every later event is appended below
                    // this line by log().
                    status.setText(R.string.ts_status_loading);
                    AdView adView = new AdView(activity);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(unitId);
                    adView.setAdListener(statusListener(status));
                    // Old views are removed first, so repeated taps leave one ad in the container.
                    container.removeAllViews();
                    container.addView(adView);
                    adView.loadAd(new AdRequest.Builder().build());
                };
            case "native":
                return (activity, container, status) -> {
                    status.setText(R.string.ts_status_loading);
                    // Asks for a single native ad, with statusListener attached for its load
                    // events.
                    new AdLoader.Builder(activity, unitId)
                            .forNativeAd(ad -> {
                                // The new ad replaces whatever the container held; inflating with
                                // attachToRoot true adds the binding's root to the container.
                                container.removeAllViews();
                                AdItemNormalListLayoutBinding binding = AdItemNormalListLayoutBinding
                                        .inflate(activity.getLayoutInflater(), container, true);
                                binding.setNativeAd(ad);
                                log(status, status.getContext().getString(R.string.ts_status_loaded));
                            })
                            .withAdListener(statusListener(status))
                            .build()
                            .loadAds(new AdRequest.Builder().build(), 1);
                };
            case "interstitial":
                return (activity, container, status) -> {
                    status.setText(R.string.ts_status_loading);
                    InterstitialAd.load(activity, unitId, new AdRequest.Builder().build(),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    log(status, activity.getString(R.string.ts_status_loaded));
                                    // Set before show so the show, failure and dismissal events
                                    // are logged.
                                    ad.setFullScreenContentCallback(showListener(status));
                                    // Shown as soon as it loads, over the activity that started
                                    // the load.
                                    ad.show(activity);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError error) {
                                    failed(status, error);
                                }
                            });
                };
            case "rewarded":
                return (activity, container, status) -> {
                    status.setText(R.string.ts_status_loading);
                    RewardedAd.load(activity, unitId, new AdRequest.Builder().build(),
                            new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd ad) {
                                    log(status, activity.getString(R.string.ts_status_loaded));
                                    ad.setFullScreenContentCallback(showListener(status));
                                    // The reward callback appends the reward's amount and type.
                                    ad.show(activity, reward -> log(status, status.getContext().getString(
                                            R.string.ts_status_rewarded, reward.getAmount(), reward.getType())));
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError error) {
                                    failed(status, error);
                                }
                            });
                };
            // Any other admob format gets no loader.
            default:
                return null;
        }
    }

    /**
     * Shared by the banner and native loaders; appends a loaded or a failed line.
     */
    private static AdListener statusListener(TextView status) {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                log(status, status.getContext().getString(R.string.ts_status_loaded));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                failed(status, error);
            }
        };
    }

    /**
     * Shared by the interstitial and rewarded loaders for the events after show().
     */
    private static FullScreenContentCallback showListener(TextView status) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                log(status, status.getContext().getString(R.string.ts_status_shown));
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                failed(status, error);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                log(status, status.getContext().getString(R.string.ts_status_closed));
            }
        };
    }

    /**
     * The error is written through String.valueOf, so a null error prints as "null".
     */
    private static void failed(TextView status, AdError error) {
        log(status, status.getContext().getString(R.string.ts_status_failed, String.valueOf(error)));
    }

    /** The status view is a log: one line per event of the current load. */
    private static void log(TextView status, String line) {
        // Example: a banner that loads leaves two lines: the loading text the loader set, then the
        // loaded text appended here.
        status.append("\n" + line);
    }

    /**
     * Null until setNetworkDetailsListAdapter is called; NetworkDetailsActivity finishes in that
     * case.
     */
    public NetworkDetailsListAdapter getNetworkDetailsListAdapter() {
        return networkDetailsListAdapter;
    }

    public void setNetworkDetailsListAdapter(NetworkDetailsListAdapter adapter) {
        this.networkDetailsListAdapter = adapter;
    }
}
