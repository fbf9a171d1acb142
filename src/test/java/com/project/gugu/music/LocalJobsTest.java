/*
 * Robolectric tests cover the user's stored playlists and the device's music. setUp points the app
 * at a shared BackendServer and makes the app's bind call resolve to a real WindowPlayerService
 * instance, so PlayManager calls reach it and the tests can read what it plays. Playlist tests
 * create playlists through the repository, open LocalPlaylistActivity with the Intent that
 * NavigationHelper builds, and check the listed rows, play-all and row delete against Room.
 * Device-music tests install MediaRows as the media store with four audio rows, then check the
 * permission request, the sorted song list, the non-music filter and the albums tab.
 * releaseService tears down the player and provider after each test.
 */
package com.project.gugu.music;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.ui.local.activity.AlbumDetailActivity;
import com.project.gugu.music.mvvm.ui.local.activity.LocalMusicActivity;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.ui.activity.LocalPlaylistActivity;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.PrefsUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendServer;

import static com.project.gugu.music.ScreensTest.findText;
import static com.project.gugu.music.ScreensTest.idle;
import static com.project.gugu.music.ScreensTest.texts;
import static com.project.gugu.music.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's stored playlists (LocalPlaylistActivity over Room) and the device's music
 * (LocalMusicActivity, AlbumDetailActivity over the media store, here a provider of test rows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LocalJobsTest {

    /** One server for the class: the app keeps its first Retrofit service (and so its port). */
    private static BackendServer server;
    /**
     * app, repository and service are set again in every setUp.
     */
    private App app;
    private MyMusicRepository repository;
    private WindowPlayerService service;
    /**
     * Set only by tests that call deviceMusic; null otherwise, which releaseService checks before
     * shutting it down.
     */
    private MediaRows media;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new BackendServer(0);
            server.start();
        }
        System.setProperty("standin.videosite", server.getSiteUrl());
        PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
        ScreensTest.config(false);
        app = (App) RuntimeEnvironment.getApplication();
        repository = App.getRepository();
        // The player service answers the app's own bind call, as in PlayerJobsTest.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(WindowPlayerService.class).create().get();
        // The binder from this instance is registered with the shadow application, so the app's
        // own bindService call hands back this service.
        IBinder binder = service.onBind(new Intent(app, WindowPlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WindowPlayerService.class), binder);
        // Unbinding first drops any connection held from an earlier test; idle then delivers the
        // new connection to the app.
        app.unbindService();
        app.bindService();
        idle();
    }

    @AfterClass
    public static void stopServer() {
        // There is no null check here, so this assumes setUp ran at least once in the class.
        server.stop();
        server = null;
    }

    @After
    public void releaseService() {
        // The native player's stop clears its video surface through EGL, which Robolectric lacks:
        // a local file's player is left to the test's end (it never gets a surface to prepare on).
        if (!service.nativePlayerSelected()) PlayManager.stopService();
        idle();
        app.unbindService();
        // Closes the in-memory database that deviceMusic created for this test.
        if (media != null) media.shutdown();
    }

    /** A playlist made as the My Music tab makes it, holding the backend's songs for the keyword. */
    private PlaylistEntity playlist(String title, String keyword) {
        // Creates the playlist through the repository with "0"; a null keyword leaves it with no
        // songs, as the empty-state test needs.
        long id = repository.createPlaylist(title, "0").blockingGet();
        PlaylistEntity playlist = repository.getPlaylistSync(id);
        if (keyword != null) {
            List<MusicEntity> songs = new ArrayList<>();
            for (YYPlaylist.SongsBean bean : repository.searchMp3(keyword, 0).blockingFirst().getSongs()) {
                songs.add(new MusicEntity(bean));
            }
            repository.appendToPlaylist(playlist, songs).blockingGet();
        }
        return playlist;
    }

    /** The playlist's screen, opened as the My Music tab opens it from its activity. */
    private LocalPlaylistActivity open(PlaylistEntity playlist) {
        // A plain host activity captures the Intent NavigationHelper starts; the screen is then
        // built from that Intent with a full lifecycle.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openUserCreatedPlaylist(host, playlist);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LocalPlaylistActivity.class, intent).setup().get();
    }

    private static List<String> titles(List<MusicEntity> songs) {
        List<String> titles = new ArrayList<>();
        for (MusicEntity song : songs) titles.add(song.getTitle());
        return titles;
    }

    @Test
    public void playlistListsItsSongsAndPlayAllQueuesThem() {
        LocalPlaylistActivity screen = open(playlist("Road", "Aurora"));
        // Waits for the last of the three songs, so that all rows are present before their order
        // is checked.
        waitFor(() -> texts(screen).contains("Summer Drive"));
        List<String> shown = texts(screen);
        assertTrue(shown.contains("Road"));
        assertTrue(shown.indexOf("Morning Light") < shown.indexOf("Paper Boats"));
        assertTrue(shown.indexOf("Paper Boats") < shown.indexOf("Summer Drive"));

        screen.findViewById(R.id.toolbar_playAll).performClick();
        idle();
        // Play-all queues the songs in the playlist's order and starts at position 0, and the
        // service plays the first song.
        assertEquals(Arrays.asList("Morning Light", "Paper Boats", "Summer Drive"), titles(PlayManager.getPlayQueue()));
        assertEquals(0, PlayManager.position());
        assertEquals("Morning Light", service.getPlayingMusic().getTitle());
    }

    @Test
    public void rowMenuDeleteRemovesTheSongFromListAndRoom() {
        PlaylistEntity playlist = playlist("Walk", "Aurora");
        LocalPlaylistActivity screen = open(playlist);
        waitFor(() -> texts(screen).contains("Paper Boats"));

        // findText returns the view holding the title; the more button is looked up inside that
        // same row.
        View content = findText(screen.getWindow().getDecorView(), "Paper Boats");
        content.findViewById(R.id.iv_more).performClick();
        idle();
        // The row (its content inside the swipe menu row) opened its right menu: add, delete.
        findText((View) content.getParent(), screen.getString(R.string.menu_delete)).performClick();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog shows the song's title as its message.
        assertEquals("Paper Boats", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> !texts(screen).contains("Paper Boats"));
        assertTrue(texts(screen).containsAll(Arrays.asList("Morning Light", "Summer Drive")));
        // Read straight from the DAO, so the delete is shown to reach Room and not only the list
        // on screen.
        List<MusicEntity> stored = repository.getLocalDataSource().getStreamDao().getAllByIdSync(playlist.getId());
        assertEquals(Arrays.asList("Morning Light", "Summer Drive"), titles(stored));
    }

    @Test
    public void emptyPlaylistShowsTheEmptyStateWithoutThePlayBar() {
        LocalPlaylistActivity screen = open(playlist("Nothing Yet", null));
        waitFor(() -> texts(screen).contains(screen.getString(R.string.uibase_empty)));
        // The play bar is hidden when the playlist has no songs.
        assertEquals(View.GONE, screen.findViewById(R.id.manager_toolbar).getVisibility());
    }

    /** The device's music files, as the media store would list them; one is a ringtone. */
    private void deviceMusic() {
        // The provider is registered under MediaStore.AUTHORITY, so the app's media-store queries
        // reach these rows; the instance is kept for shutdown.
        media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        // Two rows share album 10 "Waters" and one is in "Colours", giving the album labels
        // "Waters (2)" and "Colours (1)". The ringtone row has is_music 0.
        addFile(resolver, "/sdcard/Music/river.mp3", "River Song", "Lake Band", 10, "Waters", 20, 1);
        addFile(resolver, "/sdcard/Music/amber.mp3", "Amber Sky", "Sun Trio", 11, "Colours", 21, 1);
        addFile(resolver, "/sdcard/Music/brook.mp3", "Brook", "Lake Band", 10, "Waters", 20, 1);
        addFile(resolver, "/sdcard/Ringtones/bell.ogg", "Bell", "Phone", 12, "Tones", 22, 0);
    }

    private static void addFile(ContentResolver resolver, String path, String title, String artist,
                                long albumId, String album, long artistId, int isMusic) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, 180000);
        row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        row.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        // The insert goes through the resolver, so the row lands in the MediaRows database
        // registered above.
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void localMusicAsksForStorageThenListsTheDeviceSongsAndATapPlaysTheFile() throws Exception {
        deviceMusic();
        LocalMusicActivity screen = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        idle();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_MEDIA_AUDIO));
        // A device refuses at once what the manifest does not declare.
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(Arrays.asList(asked)));
        assertFalse(texts(screen).contains("Brook"));

        // The grant goes to the shadow application, and the result callback is then called by hand
        // with the request code the screen used, as the system would call it.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, granted);
        waitFor(() -> texts(screen).contains("River Song"));
        List<String> shown = texts(screen);
        // Songs are listed by title, Amber Sky, then Brook, then River Song, and the ringtone is
        // left out because its is_music is 0.
        assertTrue(shown.indexOf("Amber Sky") < shown.indexOf("Brook"));
        assertTrue(shown.indexOf("Brook") < shown.indexOf("River Song"));
        assertFalse("not music", shown.contains("Bell"));

        findText(screen.getWindow().getDecorView(), "Brook").performClick();
        idle();
        // Tapping Brook queues every listed song and starts at its index, 1.
        assertEquals(Arrays.asList("Amber Sky", "Brook", "River Song"), titles(PlayManager.getPlayQueue()));
        assertEquals(1, PlayManager.position());
        // A local file plays on the native player; this is why releaseService skips stopService
        // for it.
        assertTrue(service.nativePlayerSelected());
        assertEquals("/sdcard/Music/brook.mp3", service.getPlayingMusic().getFilePath());
    }

    @Test
    public void albumsTabOpensAnAlbumWithItsSongs() {
        deviceMusic();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        LocalMusicActivity screen = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        waitFor(() -> texts(screen).contains("Brook"));
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Tab 1 lists albums as "name (song count)".
        tabs.getTabAt(1).select();
        waitFor(() -> texts(screen).contains("Waters (2)"));
        assertTrue(texts(screen).contains("Colours (1)"));

        findText(screen.getWindow().getDecorView(), "Waters (2)").performClick();
        // The tap starts AlbumDetailActivity; it is then built from that same Intent so that it
        // receives the album's extras.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, opened).setup().get();
        waitFor(() -> texts(album).contains("River Song"));
        List<String> shown = texts(album);
        assertTrue(shown.contains("Waters"));
        assertTrue(shown.contains("Brook"));
        // Only the songs of the tapped album appear; Amber Sky belongs to Colours.
        assertFalse(shown.contains("Amber Sky"));
    }

    /** The media store's audio table for the test: rows kept in an in-memory SQLite database. */
    public static class MediaRows extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database. The column names match the
            // MediaStore.Audio.Media keys addFile uses, so ContentValues map directly onto
            // columns.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                    + " duration INTEGER, album_id INTEGER, album TEXT, artist_id INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, so every query, whatever media URI it names, reads this one
            // audio table.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI; SQLiteDatabase.insert returns -1 when the
            // insert fails.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public void shutdown() {
            // Called from releaseService; the database is lost once it is closed.
            db.close();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
