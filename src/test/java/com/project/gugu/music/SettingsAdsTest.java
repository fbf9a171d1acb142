/*
 * Robolectric tests for the settings, about, mine, song-recognition and ad screens, all run
 * against one local backend server that setUp starts on first use and the whole class shares. Each
 * test builds activities, clicks their views, idles the main looper through the ScreensTest
 * helpers and then checks preferences, started intents, dialogs and the App, AppConfig and
 * AdHelper singletons. AppConfig values persist between tests, so tests that depend on ad or
 * version flags set those flags themselves, and several restore them in finally blocks. tearDown
 * removes the recorder source that the recognition test installs.
 */
package com.project.gugu.music;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.ui.fragment.AudiosFragment;
import com.project.gugu.music.mvvm.ui.fragment.MineFragment;
import com.project.gugu.music.mvvm.ui.fragment.MyMusicFragment;
import com.project.gugu.music.ui.activity.LocalPlaylistActivity;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.activity.ACRActivity;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.activity.SettingActivity;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.ui.dialog.LanguageChooseDialog;
import com.project.gugu.music.ui.dialog.NoAdDialog;
import com.project.gugu.music.ui.dialog.SleepTimerDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PreferencesUtils;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import standin.BackendServer;

import static com.project.gugu.music.ScreensTest.idle;
import static com.project.gugu.music.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, about, mine, song recognition, the no-ad reward and the download-limit gate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdsTest {

    /** One server for the class: the app keeps its API client (and base URL) for the process. */
    private static BackendServer server;

    /**
     * Points each test's application at the shared server: the system property and the base-URL
     * preference are written again before every test, so every freshly built application reads the
     * same addresses.
     */
    @Before
    public void setUp() throws Exception {
        // The static field outlives individual tests, so only the first test of the class starts a
        // server; port 0 lets the system pick a free port.
        if (server == null) {
            server = new BackendServer(0);
            server.start();
        }
        System.setProperty("standin.videosite", server.getSiteUrl());
        PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Clears the fake microphone installed in songRecognitionNamesTheSongThatPlays, so
        // recorders in later tests do not read that song or silence.
        ShadowAudioRecord.clearSource();
    }

    @AfterClass
    public static void stopServer() {
        // Nulling the field after stopping lets a later setUp in the same class loader start a new
        // server instead of reusing a stopped one.
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Returns the first fragment of the requested type among the activity's top-level support
     * fragments; child fragments are not searched, and if none matches the AssertionError fails
     * the calling test.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The main screen is paused and stopped before settings opens, as if the user had navigated
     * away. Choosing English must store the language in both preference stores and raise the
     * change flag. Bringing main back must then clear the flag and recreate the activity.
     */
    @Test
    public void languageChoiceRecreatesMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        main.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        settings.findViewById(R.id.row_language).performClick();
        LanguageChooseDialog dialog = (LanguageChooseDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_change_account).getVisibility());
        ListView list = dialog.findViewById(R.id.list_view);
        list.performItemClick(null, 2, 2); // English
        dialog.findViewById(R.id.btn_set).performClick();
        idle();

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("en", PreferencesUtils.getString(app, "language", "default"));
        assertEquals("en", prefs.getString(YYConstants.KEY_APP_LANGUAGE, null));
        assertTrue(prefs.getBoolean(YYConstants.KEY_LANGUAGE_CHANGE, false));

        main.restart().resume(); // restart runs onStart too
        idle();
        // Reading with default true proves the flag was written as false and not just removed.
        assertFalse(prefs.getBoolean(YYConstants.KEY_LANGUAGE_CHANGE, true));
        assertTrue(App.getApp().isSettingLanguage());
        // Recreation replaces the instance the controller holds, so the controller must now return
        // a different object.
        assertNotSame(before, main.get());
    }

    /**
     * The float-window switch starts checked, and one click must persist false. The sleep timer,
     * set with the dialog's default choice, must turn on in App and show "on" in its row. The
     * timer is stopped at the end so it does not keep running.
     */
    @Test
    public void floatWindowSwitchAndSleepTimer() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        SwitchCompat floatWindow = settings.findViewById(R.id.sw_float_window);
        assertTrue(floatWindow.isChecked());
        floatWindow.performClick();
        // Default true in the read means the assertion passes only if false was actually written.
        assertFalse(prefs.getBoolean(YYConstants.ENABLED_FLOAT_WINDOW_KEY, true));

        settings.findViewById(R.id.row_sleep_timer).performClick();
        SleepTimerDialog timer = (SleepTimerDialog) ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.btn_set).performClick();
        idle();
        assertTrue(App.getApp().isSleepTimerEnabled());
        TextView state = settings.findViewById(R.id.tv_sleep_timer_state);
        assertEquals(settings.getString(R.string.setting_on), state.getText().toString());
        App.getApp().stopTimer();
        assertFalse(App.getApp().isSleepTimerEnabled());
    }

    /**
     * With EXTRA_ABOUT the settings activity shows its about page. The privacy row must start
     * CommonActivity with fragmentType 8, and the share row must open a chooser around an
     * ACTION_SEND whose text ends with AppConfig's Play URL.
     */
    @Test
    public void aboutRowsShareAndOpenPrivacyPolicy() {
        SettingActivity about = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                        .putExtra(SettingActivity.EXTRA_ABOUT, true)).setup().get();
        idle();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals(8, policy.getIntExtra("fragmentType", 0));

        about.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, so its action and text are
        // read from there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(String.valueOf(AppConfig.getInstance().getUrl_google_play())));
    }

    @Test
    public void rateDialogButtonsAreReadable() {
        // Launched often enough, long enough after the install: the main screen asks for a rating.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("install_date", 1).putInt("launch_times", 20).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Button rate = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE);
        // The colour actually behind the text is the button's background tint for its current
        // drawable state, laid over white. If the tint list matches no state it yields 0
        // (transparent), and the blend is plain white.
        int behind = ColorUtils.compositeColors(ViewCompat.getBackgroundTintList(rate)
                .getColorForState(rate.getDrawableState(), 0), Color.WHITE);
        // The text colour must reach a contrast ratio of at least 3 against that blended
        // background.
        assertTrue(ColorUtils.calculateContrast(rate.getCurrentTextColor(), behind) >= 3);
    }

    /**
     * Covers the mine tab: a name typed into the sign-in dialog must sign the user in and update
     * the label and My Music. A second click must sign out and wipe the stored user. With version
     * checking on, the check row must offer the backend's newer version.
     */
    @Test
    public void mineSignInSignOutAndVersionCheck() throws Exception {
        AppConfig.getInstance().setCheckAppVer(true); // as the backend's config asks
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        } finally {
            // Reset in finally because only MainActivity's setup needs the flag on, and AppConfig
            // would otherwise carry it into later tests.
            AppConfig.getInstance().setCheckAppVer(false);
        }
        idle();
        View mine = fragment(main, MineFragment.class).requireView();
        TextView user = mine.findViewById(R.id.tv_user);
        assertEquals(main.getString(R.string.mine_not_signed_in), user.getText().toString());

        mine.findViewById(R.id.btn_sign_in).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The sign-in alert's custom view is the name field itself, so it can be cast directly.
        EditText name = (EditText) shadowOf(ask).getView();
        name.setText("alice");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sign-in goes through the backend and finishes later, so the test polls until App holds a
        // user.
        waitFor(() -> App.getApp().getCurrentUser() != null);
        String id = App.getApp().getCurrentUser().getId();
        assertNotNull(id);
        assertEquals(main.getString(R.string.mine_signed_in_as, id), user.getText().toString());
        // My Music follows the sign-in: the user's synced favourites open from it.
        View favorites = fragment(main, MyMusicFragment.class).requireView().findViewById(R.id.favorite_layout);
        // Each poll clicks favourites again and takes the next started intent; it returns false
        // until the synced favourites open LocalPlaylistActivity.
        waitFor(() -> {
            favorites.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            return opened != null && LocalPlaylistActivity.class.getName().equals(opened.getComponent().getClassName());
        });

        mine.findViewById(R.id.btn_sign_in).performClick(); // now "sign out"
        assertNull(App.getApp().getCurrentUser());
        // The default "x" proves the stored user info was overwritten with an empty string, not
        // left missing.
        assertEquals("", PrefsUtils.getString("key_user_info", "x"));
        assertEquals(main.getString(R.string.mine_not_signed_in), user.getText().toString());

        // the backend's version (2.4.11) is newer than the installed build: an update dialog
        View check = mine.findViewById(R.id.tv_check_version);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        String title = main.getString(R.string.mine_new_version, "2.4.11");
        // The update dialog must be a new alert, not the sign-in one, whose title is the
        // new-version string formatted with "2.4.11".
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /**
     * Plays each catalogue song into a fake AudioRecord and expects the result text to start with
     * that song's title; listen is disabled while recognition runs. Afterwards, silence must
     * report no result and hide the search button.
     */
    @Test
    public void songRecognitionNamesTheSongThatPlays() throws Exception {
        // The "microphone" hears the backend's own track of each song, resampled to the recorder's
        // rate, until the song ends.
        short[][] song = {null};
        // One-element arrays let the anonymous source read a song and position that the loop below
        // replaces for each track.
        int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                int n = 0;
                // Output sample pos reads input sample pos*8000/44100, holding each input sample
                // for about 5.5 output samples: pos 5 gives 40000/44100 = 0 and pos 11 gives
                // 88000/44100 = 1. The long literal keeps the product from overflowing int. Once
                // the mapped index passes the song's end, the loop stops early and later reads
                // return 0.
                for (; n < size && pos[0] * 8000L / 44100 < song[0].length; n++, pos[0]++) {
                    out[offset + n] = song[0][(int) (pos[0] * 8000L / 44100)];
                }
                return n;
            }
        });
        ACRActivity acr = Robolectric.buildActivity(ACRActivity.class).setup().get();
        View listen = acr.findViewById(R.id.btn_listen);
        TextView result = acr.findViewById(R.id.tv_result);
        // The catalogue file is read relative to the working directory; each entry supplies the
        // sid for the WAV URL and the title the result must start with.
        for (JsonElement each : JsonParser.parseReader(new FileReader("stubs/standin/catalogue.json"))
                .getAsJsonObject().getAsJsonArray("songs")) {
            String sid = each.getAsJsonObject().get("sid").getAsString();
            song[0] = readWav(new URL(server.getBaseUrl() + "audio/" + sid + ".wav"));
            // The song is restarted for each listen, or the next read would begin where the last
            // song ended.
            pos[0] = 0;
            listen.performClick();
            assertFalse(listen.isEnabled());
            // Recognition ends when listen is enabled again, whether or not a match was found.
            waitFor(listen::isEnabled);
            assertTrue(sid + ": " + result.getText(), result.getText().toString()
                    .startsWith(each.getAsJsonObject().get("title").getAsString()));
        }
        // After the last successful match, the search button must be visible.
        assertEquals(View.VISIBLE, acr.findViewById(R.id.btn_search).getVisibility());

        // silence: no song
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                // Silence fills the requested range with zeros and always returns the full size,
                // so the recording never runs out of input.
                java.util.Arrays.fill(out, offset, offset + size, (short) 0);
                return size;
            }
        });
        listen.performClick();
        waitFor(listen::isEnabled);
        TextView state = acr.findViewById(R.id.tv_state);
        assertEquals(acr.getString(R.string.acr_no_result), state.getText().toString());
        assertEquals(View.GONE, acr.findViewById(R.id.btn_search).getVisibility());
    }

    /**
     * Downloads the whole file into memory, skips the 44-byte canonical RIFF/WAV header and
     * returns the rest as little-endian 16-bit samples; an odd trailing byte is dropped, so 1045
     * bytes give (1045 - 44) / 2 = 500 samples.
     */
    private static short[] readWav(URL url) throws Exception {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            bytes = out.toByteArray();
        }
        // asShortBuffer starts at the buffer's position (byte 44) and uses the byte order set
        // here, which is why the order is set before the view is taken.
        ByteBuffer b = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        short[] pcm = new short[(bytes.length - 44) / 2];
        b.asShortBuffer().get(pcm);
        return pcm;
    }

    /** Shows the rewarded ad's full-screen dialog long enough for its reward, then closes it. */
    private static void watchRewardedAd() {
        // idleFor moves the main looper's clock six seconds ahead, running the timed work in that
        // window, so the reward can be granted before the ad is dismissed; the final idle delivers
        // the close callbacks.
        Dialog ad = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ad.dismiss();
        idle();
    }

    /**
     * The reward flag is cleared and ads are forced on first. Opening the no-ad dialog from the
     * menu and watching the rewarded ad must then set the flag and store an end time six hours
     * ahead.
     */
    @Test
    public void noAdRewardTurnsAdsOffForSixHours() {
        PrefsUtils.putBoolean("ad_on_rewarded", false);
        AppConfig.getInstance().setAd_enable(true); // AppConfig outlives tests in the sandbox
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(AdHelper.getInstance().isAdEnable());
        assertTrue(AdHelper.getInstance().isRewardAdLoaded());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_noAd));
        NoAdDialog dialog = (NoAdDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_noad_title), dialog.tv_title.getText().toString());
        // Taken before the click so the stored end time can be bounded from below.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.cm_watch_button).performClick();
        idle();
        assertFalse(PrefsUtils.getBoolean("ad_on_rewarded", false)); // not before the ad has been watched
        watchRewardedAd();

        assertTrue(PrefsUtils.getBoolean("ad_on_rewarded", false));
        long until = PrefsUtils.getLong("ad_onRewarded_date", 0);
        // Six hours is 6*3600*1000 = 21,600,000 ms; the end time must lie between the click time
        // and now, each plus that amount.
        assertTrue(until >= before + 6 * 3600 * 1000L && until <= System.currentTimeMillis() + 6 * 3600 * 1000L);
        assertFalse(AdHelper.getInstance().isAdEnable());

        // once the six hours have passed, ads are back
        PrefsUtils.putLong("ad_onRewarded_date", System.currentTimeMillis() - 1);
        // With the end time in the past, ads are on again, and this call must also clear the
        // reward flag: the next read, with default true, must return false.
        assertTrue(AdHelper.getInstance().isAdEnable());
        assertFalse(PrefsUtils.getBoolean("ad_on_rewarded", true));
    }

    /**
     * Swaps in an ad config with interstitials enabled, then restores the previous one in finally.
     * Each showInterstitialAd call hands a callback that increments done. The counts 1, 1, 2 show
     * that no callback runs while an ad is on screen and that one runs after it is dismissed.
     */
    @Test
    public void interstitialTellsItsCallerWhenDoneWithKeptOrOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppConfig.AdConfigBean before = AppConfig.getInstance().getAdConfig();
        AppConfig.AdConfigBean config = new AppConfig.AdConfigBean();
        AppConfig.AdConfigBean.AdInterstitialBean interstitial = new AppConfig.AdConfigBean.AdInterstitialBean();
        interstitial.setEnable(true);
        config.setAd_interstitial(interstitial);
        // Interval -1 here, versus one hour (3600*1000 ms) set later: with the hour, a call made
        // right after an ad is kept inside the interval.
        config.setImpression_interval(-1);
        AppConfig.getInstance().setAdConfig(config);
        AppConfig.getInstance().setAd_enable(true); // AppConfig outlives tests in the sandbox
        try {
            AdHelper ads = AdHelper.getInstance();
            int[] done = new int[1];
            ads.showInterstitialAd(main, () -> done[0]++); // none cached yet: one loads
            idle();
            assertEquals(1, done[0]);
            ads.showInterstitialAd(main, () -> done[0]++);
            idle();
            assertEquals("not while the ad is on screen", 1, done[0]);
            ShadowDialog.getLatestDialog().dismiss(); // the next one loads
            idle();
            assertEquals(2, done[0]);

            config.setImpression_interval(3600 * 1000);
            ads.showInterstitialAd(main, () -> done[0]++); // kept inside the interval
            // No idle is needed: a call kept inside the interval runs its callback at once.
            assertEquals(3, done[0]);
            interstitial.setEnable(false);
            ads.showInterstitialAd(main, () -> done[0]++);
            // With interstitials disabled, the callback also runs at once.
            assertEquals(4, done[0]);
        } finally {
            AppConfig.getInstance().setAdConfig(before);
        }
    }

    /**
     * Storage permissions are granted up front so openDownloadDialog goes straight to the limit
     * check instead of asking for them.
     */
    @Test
    public void downloadLimitAsksForRewardInsteadOfDownloadDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.getInstance().setAd_enable(true); // AppConfig outlives tests in the sandbox
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(AdHelper.getInstance().isRewardAdLoaded());
        AudiosFragment list = fragment(main, AudiosFragment.class);
        MusicEntity song = new MusicEntity();
        song.setVideoId("s01MorningLight");
        song.setTitle("Morning Light");
        // The limit comes from the rewarded-ad config, so the checks below follow whatever value
        // that config holds.
        int limit = AppConfig.getRewardedAd().getDownloadLimit();

        // under the limit: the download dialog
        PrefsUtils.putInt(AdHelper.KEY_DOWNLOADED_COUNT, limit - 1);
        list.openDownloadDialog(song);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // Dismissed so the next check sees the dialog opened by the at-limit call.
        ShadowDialog.getLatestDialog().dismiss();

        // at the limit: the reward question; watching the ad gives 5 more downloads
        PrefsUtils.putInt(AdHelper.KEY_DOWNLOADED_COUNT, limit);
        list.openDownloadDialog(song);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_exceed_download_limit),
                String.valueOf(shadowOf(ask).getTitle()));
        // The reward question replaces the download dialog; no DownloadDialog may open on top of
        // it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        watchRewardedAd();
        // The reward lowers the downloaded count by 5, so with a limit of 10 the count goes from
        // 10 to 5.
        assertEquals(limit - 5, PrefsUtils.getInt(AdHelper.KEY_DOWNLOADED_COUNT, -1));

        // the player window asks with no activity: the ad shows over the app, then pays
        PrefsUtils.putInt(AdHelper.KEY_DOWNLOADED_COUNT, limit);
        // showRewardAdDialog takes no activity and must return true after showing its own
        // question, whose positive button leads to the same reward.
        assertTrue(AdHelper.getInstance().showRewardAdDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        watchRewardedAd();
        assertEquals(limit - 5, PrefsUtils.getInt(AdHelper.KEY_DOWNLOADED_COUNT, -1));
    }

    /**
     * With native ads enabled, the audio list must show the test ad text, and none of its song
     * rows may show the "more" icon. Native ads are switched off again in finally.
     */
    @Test
    public void downloadListShowsNativeAdsAndNoMoreOnFreeAudio() {
        ScreensTest.config(true);
        AppConfig.getInstance().setAd_enable(true);
        AppConfig.getNativeAd().setEnable(true);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The list is loaded only after a native ad is cached, so ads can be mixed into its
            // rows.
            waitFor(() -> AdHelper.getInstance().getAdMobNativeAd() != null);
            AudiosFragment list = fragment(main, AudiosFragment.class);
            list.loadData();
            waitFor(() -> ScreensTest.texts(main).contains("Test Ad 1"));
            // Free-audio rows get no swipe menu, so they show no "more".
            RecyclerView rows = list.requireView().findViewById(R.id.recycler_view);
            int songs = 0;
            for (int i = 0; i < rows.getChildCount(); i++) {
                View more = rows.getChildAt(i).findViewById(R.id.iv_more);
                // Rows without iv_more, such as the ad rows, are skipped.
                if (more == null) continue;
                songs++;
                assertEquals(View.GONE, more.getVisibility());
            }
            // Ensures at least one song row was actually checked, so the loop cannot pass on an
            // empty list.
            assertTrue(songs > 0);
        } finally {
            AppConfig.getNativeAd().setEnable(false);
        }
    }
}
