/*
 * Drives the app's player end to end under Robolectric. Each test loads the free tracks from the
 * local backend server through TracksViewModel and hands them to NavigationHelper or PlayManager.
 * It then checks the queue, the position and the window state, often after clicking views inside
 * the floating window. Setup binds the real WindowPlayerService so the app's own bindService call
 * reaches it, and teardown stops it again. The helpers find the floating window among all window
 * views by its bottom panel, and they idle the main looper after every click so posted work lands
 * before the assertions.
 */
package com.project.gugu.music;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.TracksViewModel;
import com.project.gugu.music.player.FloatingWindow;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.PlayerStateChangeEvent;
import com.project.gugu.music.ui.receiver.TimerBroadcastReceiver;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;

import androidx.media.MediaBrowserServiceCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BackendServer;

import static com.project.gugu.music.ScreensTest.idle;
import static com.project.gugu.music.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.content.Context.WINDOW_SERVICE;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player jobs as the app reaches them: NavigationHelper / PlayManager over the bound
 * WindowPlayerService, whose floating window is driven by clicks on its own views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJobsTest.NoEglSurface.class, instrumentedPackages = "com.devbrackets.android.exomedia")
public class PlayerJobsTest {
    // The free tracks of the stand-in's catalogue, in order.
    private static final List<String> FREE_TRACKS = Arrays.asList("Morning Light", "Harbor Lights",
            "Neon Avenue", "Quiet Forest", "Summer Drive", "Campfire Song");

    /**
     * One server for the whole class, started in startServer and stopped in stopServer; its URLs
     * are pushed into the app before each test.
     */
    private static BackendServer server;
    /**
     * Entries have the form "position:state" and are added by onPlayerState. A
     * CopyOnWriteArrayList lets waitFor read the list while events keep adding to it.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private App app;
    /**
     * The service instance Robolectric builds in bindService. Tests read its playing music, its
     * player choice and its shadow's stopped-by-self flag.
     */
    private WindowPlayerService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void bindService() {
        // Points the app at this server before anything reads the settings: the video site goes in
        // through a system property, the base URL through saved preferences.
        System.setProperty("standin.videosite", server.getSiteUrl());
        PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
        // Overlay permission is granted by default; withoutOverlayPermissionNothingPlays turns it
        // off again.
        ShadowSettings.setCanDrawOverlays(true);
        app = (App) RuntimeEnvironment.getApplication();
        // Robolectric binds nothing by itself: the real service answers the app's own bind call.
        service = Robolectric.buildService(WindowPlayerService.class).create().get();
        // The binder the service returns for an intent naming its own class is registered with the
        // shadow application, so a later bindService for that component receives this binder.
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        // Dropping any earlier binding before binding again, then idling, lets the posted
        // connection callback run on the main looper with this test's service.
        app.unbindService();
        app.bindService();
        idle();
    }

    @After
    public void releaseService() {
        // stopService(false): the window goes, the process (the test JVM) stays.
        PlayManager.stopService();
        // Idles so the stop's posted work runs before the app lets go of its binding.
        idle();
        app.unbindService();
    }

    @Test
    public void playsTheChosenSongOfABackendList() {
        playFreeTracks(2);

        // Position 2 of the six free tracks is Neon Avenue, so the whole list is queued and the
        // cursor sits on index 2.
        List<MusicEntity> queue = PlayManager.getPlayQueue();
        assertEquals(FREE_TRACKS.size(), queue.size());
        assertEquals("Neon Avenue", queue.get(2).getTitle());
        assertEquals(2, PlayManager.position());
        assertEquals("Neon Avenue", service.getPlayingMusic().getTitle());
        // State 1 is the one a freshly started window takes; windowStatesFollowItsClicks shows it
        // as the collapsed bar.
        assertEquals(1, PlayManager.getWindowState());
        assertEquals("Neon Avenue", text(R.id.tv_bottom_title));
        assertEquals("City Pulse", text(R.id.tv_bottom_artist));
        // Playing takes the audio focus.
        assertNotNull(shadowOf((android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest());
    }

    @Test
    public void withoutOverlayPermissionNothingPlays() {
        // Revoked after setup granted it, so the play request stops at the permission check. The
        // app then starts the overlay settings screen instead of opening a window.
        ShadowSettings.setCanDrawOverlays(false);
        playFreeTracks(0);

        assertTrue(PlayManager.getPlayQueue().isEmpty());
        // -1 is the window state with no floating window; the sleep timer test also ends in it.
        assertEquals(-1, PlayManager.getWindowState());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
    }

    @Test
    public void nextPreviousAndPlayModesFollowTheQueueOrder() {
        // Starts at index 4 (Summer Drive). In list loop (mode 0), next goes to 5, next again
        // wraps to 0, and previous from 0 wraps back to 5.
        playFreeTracks(4);
        setPlayMode(0);
        click(R.id.iv_full_play_next);
        assertEquals(5, PlayManager.position());
        click(R.id.iv_full_play_next);
        assertEquals("list loop wraps to the start", 0, PlayManager.position());
        click(R.id.iv_full_play_last);
        assertEquals(5, PlayManager.position());
        assertEquals("Campfire Song", text(R.id.tv_full_title));

        // Mode 1 is single loop; a manual previous still steps, from 5 to 4.
        setPlayMode(1);
        click(R.id.iv_full_play_last);
        assertEquals("single loop still steps on a click", 4, PlayManager.position());

        // Mode 2 is shuffle. Six next clicks must land on six different positions, so no song
        // repeats within a round.
        setPlayMode(2);
        Set<Integer> visited = new HashSet<>();
        for (int i = 0; i < FREE_TRACKS.size(); i++) {
            click(R.id.iv_full_play_next);
            visited.add(PlayManager.position());
        }
        assertEquals("shuffle visits every song once a round", FREE_TRACKS.size(), visited.size());
        // The chosen mode is saved under KEY_PLAYER_MODE; the -1 default would show that nothing
        // was saved.
        assertEquals(2, PrefsUtils.getInt(YYConstants.KEY_PLAYER_MODE, -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void windowStatesFollowItsClicks() {
        playFreeTracks(0);
        assertEquals(1, PlayManager.getWindowState());
        // The qualifiers give 640dp at xhdpi, so 640 × 2 = 1280 px. The bar must stay under 1280 /
        // 3 = 426 px.
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        assertTrue("the bar is a bar", windowRoot().getHeight() < screen / 3);
        click(R.id.ll_bottom_panel);
        assertEquals("bar opens the player", 2, PlayManager.getWindowState());
        // Screen coordinates of the queue list; its top plus its height must not pass the screen's
        // bottom edge.
        int[] queue = new int[2];
        view(R.id.playlist_recycler_view).getLocationOnScreen(queue);
        assertTrue("title, controls and queue fit", queue[1] + view(R.id.playlist_recycler_view).getHeight() <= screen);
        click(R.id.btn_minumum_player);
        assertEquals(1, PlayManager.getWindowState());

        click(R.id.ll_bottom_panel);
        assertEquals(2, PlayManager.getWindowState());
        // Home pressed while the app is in front: the player shrinks to the popup.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        // State 2 is the expanded player and state 4 the popup that the home key turns it into.
        assertEquals("home turns the player into the popup", 4, PlayManager.getWindowState());
    }

    @Test
    public void likeButtonTogglesTheFavourite() throws Exception {
        MyMusicRepository repository = Injection.provideMyMusicRepository(app);
        // Creates the favourites playlist under that name; blockingGet waits for the insert before
        // the window is used.
        repository.createPlaylist("my_favorite_playlist", "0").blockingGet();
        // A favourites sync before any track has reached a window looks nothing up.
        FloatingWindow fresh = new FloatingWindow(app, (WindowManager) app.getSystemService(WINDOW_SERVICE));
        // A window that has never shown a track gets the event and is closed again; the test only
        // needs this to pass without throwing.
        fresh.onEventMainThread(new EventBusEvent(9));
        fresh.onClose(false);
        // Index 1 is Harbor Lights, whose catalogue id is s03HarborLights; it starts out not a
        // favourite.
        playFreeTracks(1);
        assertFalse(repository.checkIsFavorite("s03HarborLights").blockingGet());

        click(R.id.iv_full_play_like);
        // The like click's database write is asynchronous, so waitFor polls until the favourite
        // appears; the second click must remove it again.
        waitFor(() -> repository.checkIsFavorite("s03HarborLights").blockingGet());
        click(R.id.iv_full_play_like);
        waitFor(() -> !repository.checkIsFavorite("s03HarborLights").blockingGet());
    }

    @Test
    public void sleepTimerStopsThePlayer() {
        // Collects every action.timer broadcast so the last one can be checked for the finished
        // state.
        List<Intent> ticks = new ArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                ticks.add(intent);
            }
        }, new android.content.IntentFilter("action.timer"));
        playFreeTracks(0);
        app.startTimer(1000);
        app.startTimer(2500); // replaces the first
        // After 1.2 s of looper time, a 1 s timer would already have fired. The player is still up
        // and the timer still enabled, so the second call replaced the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(app.isSleepTimerEnabled());
        assertEquals(1, PlayManager.getWindowState());

        // Two more seconds takes the clock to 3.2 s, past the 2.5 s timer. The timer ends, the
        // window goes to -1 and the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(app.isSleepTimerEnabled());
        assertEquals(-1, PlayManager.getWindowState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The last tick carries the finished state in its "state" extra.
        assertEquals(TimerBroadcastReceiver.TIMER_FINISHED,
                ticks.get(ticks.size() - 1).getIntExtra("state", 0));
    }

    @Test
    public void singleSongsAfterFmShareOneQueue() {
        ArrayList<MusicEntity> songs = loadFreeTracks().getPlayQueue();
        // The whole list goes in as an FM queue starting at index 0.
        NavigationHelper.playVideosFromFm(app, songs, 0, "fm");
        idle();
        NavigationHelper.playYtVideo(app, songs.get(1)); // leaving FM drops its queue once
        idle();
        NavigationHelper.playYtVideo(app, songs.get(2));
        idle();
        // The first single song replaced the FM queue and the second was added to it, so the queue
        // holds two songs. The one played last (index 2, Neon Avenue) comes first.
        assertEquals(2, PlayManager.getPlayQueue().size());
        assertEquals(FREE_TRACKS.get(2), PlayManager.getPlayQueue().get(0).getTitle());
    }

    @Test
    public void mediaBrowserClientGetsTheBrowserAndStopsNothing() throws Exception {
        Intent browser = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        // A client binding with the media browser action gets the MediaBrowserServiceCompat
        // binder, checked by its interface descriptor. Its unbind must not make the service stop
        // itself.
        assertEquals("android.service.media.IMediaBrowserService", service.onBind(browser).getInterfaceDescriptor());
        service.onUnbind(browser);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bannerSongGoesToTheVideoPlayerAndHistory() throws Exception {
        MyMusicRepository repository = Injection.provideMyMusicRepository(app);
        OtherPlaylistModel.SlideShowVO song = null;
        for (OtherPlaylistModel.SlideShowVO item : repository.getOtherPlaylists().blockingFirst().getSlideshowVOs()) {
            // Keeps the last banner item whose type is 0; with this server's data it plays as Neon
            // Avenue.
            if (item.getType() == 0) song = item;
        }
        NavigationHelper.playYtVideo(app, new MusicEntity(song));
        idle();

        // A banner song goes to the web player, not the native audio player.
        assertFalse(service.nativePlayerSelected());
        assertEquals("Neon Avenue", text(R.id.tv_bottom_title));
        // The web player never gets ready here; the history entry is written before loadVideo.
        waitFor(() -> {
            // Reads the anonymous user's recently-played history playlist, which must exist and
            // hold exactly one stream.
            List<PlaylistEntity> history = repository.getLocalDataSource().getPlaylistDao()
                    .rx_getPlaylists(YYConstants.PLAYLIST_RECENTLY_PLAYED, YYConstants.USER_ID_ANONYMOUS,
                            YYConstants.PLAYLIST_TYPE_HISTORY).blockingFirst();
            return !history.isEmpty() && repository.getLocalDataSource().getStreamDao()
                    .getAllByIdSync(history.get(0).getId()).size() == 1;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void freeAudioPlaysInTheNativePlayerAndGoesOnToTheNextSong() {
        // Registered so onPlayerState records every state change; it is unregistered at the end of
        // the test.
        EventBus.getDefault().register(this);
        // playAudios with "freeMp3" selects the native player, unlike the playVideos call in
        // playFreeTracks.
        NavigationHelper.playAudios(app, loadFreeTracks().getPlayQueue(), 0, "freeMp3");
        idle();
        assertTrue(service.nativePlayerSelected());
        setPlayMode(0);

        // Under Robolectric a song plays through at once, on the player's own (paused) clock; the
        // next one starts after its end.
        waitFor(() -> {
            // Each poll advances the main looper 100 ms so the player's callbacks and the move to
            // the next song can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Positions 0 and 1 must both have reported PLAYING, which means the first song ended
            // and list loop moved on.
            return states.contains("0:" + PlayerConstants.PlayerState.PLAYING.ordinal())
                    && states.contains("1:" + PlayerConstants.PlayerState.PLAYING.ordinal());
        });
        // The time labels read the player's milliseconds: songs of 5 to 7 s.
        waitFor(() -> text(R.id.video_duration).matches("0:0[5-7]"));
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        assertTrue("the bar with the song's art is a bar", windowRoot().getHeight() < screen / 3);
        click(R.id.ll_bottom_panel);
        int[] queue = new int[2];
        view(R.id.playlist_recycler_view).getLocationOnScreen(queue);
        assertTrue("art, title, controls and queue fit", queue[1] + view(R.id.playlist_recycler_view).getHeight() <= screen);
        EventBus.getDefault().unregister(this);
    }

    /** The service's state broadcasts, as "queue position:state". */
    @Subscribe
    public void onPlayerState(PlayerStateChangeEvent event) {
        // The position is read when the event is handled, so a PLAYING event after the move is
        // recorded as "1:…".
        states.add(PlayManager.position() + ":" + event.getPlayerState());
    }

    /** ExoMedia clears the video surface with EGL, which Robolectric has not. */
    @Implements(className = "com.devbrackets.android.exomedia.core.video.surface.BaseSurfaceEnvelope")
    public static class NoEglSurface {
        @Implementation
        protected void clearSurface() {
            // The replaced method only logs, so the surface is never cleared and nothing reaches
            // EGL.
            Log.d("NoEglSurface", "surface left as it is");
        }
    }

    private TracksViewModel loadFreeTracks() {
        // A fresh TracksViewModel from the app's factory. loadItems(true) requests the list, and
        // the wait idles until the queue holds all six free tracks.
        TracksViewModel viewModel = ViewModelFactory.getInstance(app).create(TracksViewModel.class);
        viewModel.loadItems(true);
        waitFor(() -> {
            idle();
            return viewModel.getPlayQueue().size() == FREE_TRACKS.size();
        });
        return viewModel;
    }

    /**
     * A catalogue list tapped as BasePlaylistActivity does it: songs without a file go to the
     * video player (which never gets ready here, so nothing plays to its end under the test).
     */
    private void playFreeTracks(int position) {
        // Hands the loaded queue and the tapped position to playVideos, then idles so the window
        // is built before the caller looks at it.
        NavigationHelper.playVideos(app, loadFreeTracks().getPlayQueue(), position, "freeMp3");
        idle();
    }

    private void setPlayMode(int mode) {
        // Clicks the mode button until PlayQueueManager reports the wanted mode, whatever mode it
        // starts in.
        while (PlayQueueManager.getInstance().getPlayMode() != mode) {
            click(R.id.iv_full_play_mode);
        }
    }

    private View view(int id) {
        return windowRoot().findViewById(id);
    }

    private View windowRoot() {
        // Takes the first root view in WindowManagerGlobal that contains the bottom panel, which
        // is the floating window's layout.
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.ll_bottom_panel) != null) return root;
        }
        throw new AssertionError("no floating window");
    }

    private String text(int id) {
        // Idles first so pending text updates are applied before reading.
        idle();
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // performClick runs the view's listener directly; the idle then runs whatever the listener
        // posted.
        view(id).performClick();
        idle();
    }
}
