/*
 * Robolectric tests drive MyMusicRepository, obtained from App.getRepository(), against one
 * BackendServer shared by the whole class; its base URL is written to the Injection.KEY_BASE_URL
 * preference before each test. Each test calls repository operations through blocking RxJava
 * waits. It then checks the Room side through getPlaylistSync and through getPlaylistItems
 * LiveData read with await. It checks the backend side by polling getUserPlaylists with waitFor.
 * login stores the user the way the app does, so later playlist creation carries that user's id.
 * backendDown stops the shared server and restarts it on the same port, so later tests still reach
 * the URL the repository kept.
 */
package com.project.gugu.music;


import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.MyPlaylistsModel;
import com.project.gugu.music.service.entity.UserInfoModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.PrefsUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import standin.BackendServer;

import static com.project.gugu.music.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The data jobs through MyMusicRepository as the app gets it (App.getRepository()), with the
 * backend stand-in behind the base_url setting and Room under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /** One server for the class: the repository's remote side keeps the first base URL it got. */
    private static BackendServer server;
    /**
     * Handed to the first BackendServer, then replaced by the port it actually bound, so
     * backendDown can restart the server on that same port.
     */
    private static int port;

    private MyMusicRepository repository;

    @Before
    public void setUp() throws IOException {
        // Only the first test starts the server; later tests reuse it because the repository keeps
        // the first base URL it was given.
        if (server == null) {
            server = new BackendServer(port);
            server.start();
            port = server.getPort();
        }
        // Set again before every test and before App.getRepository() is read, because Robolectric
        // gives each test a fresh application and fresh preferences.
        System.setProperty("standin.videosite", server.getSiteUrl());
        PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
        repository = App.getRepository();
    }

    @AfterClass
    public static void stopServer() {
        // The field is nulled so that the next setUp in the same JVM starts a new server instead
        // of reusing a stopped one.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Logs in a new user the way MineViewModel.login stores it. */
    private UserInfoModel login(String token) {
        // The user is stored in preferences and set as the current user before any playlist call.
        // createPlaylist then carries this user's id, which playlistCreateRenameAddRemoveDelete
        // asserts.
        UserInfoModel user = repository.login(null, token, "google").blockingFirst();
        PrefsUtils.putString("key_user_info", user.toJson());
        App.getApp().setCurUserInfo(user);
        return user;
    }

    /** The songs the backend finds for the keyword, as the app stores them. */
    private List<MusicEntity> found(String keyword) {
        List<MusicEntity> songs = new ArrayList<>();
        // Takes the first emission for page 0 and converts each SongsBean in order; for "Aurora"
        // the tests expect three songs with "Morning Light" first.
        for (YYPlaylist.SongsBean bean : repository.searchMp3(keyword, 0).blockingFirst().getSongs()) {
            songs.add(new MusicEntity(bean));
        }
        return songs;
    }

    /** The LiveData's value once it passes the check, idling the main looper for up to 5 s. */
    private static <T> T await(LiveData<T> data, Check<T> check) {
        // A no-op observer keeps the LiveData active so Room keeps delivering values; it is
        // removed in finally even when waitFor times out.
        Observer<T> observer = value -> { };
        data.observeForever(observer);
        try {
            // A null value counts as not ready, so a check such as list.size() == 3 never sees
            // null.
            waitFor(() -> data.getValue() != null && check.ok(data.getValue()));
            return data.getValue();
        } finally {
            data.removeObserver(observer);
        }
    }

    /**
     * Lets await wait for a particular value, such as a list of size 2 after a delete, rather than
     * accepting the first list Room delivers.
     */
    interface Check<T> {
        boolean ok(T value);
    }

    /** The user's own playlist of that name as the backend keeps it, or null. */
    private YYPlaylist remotePlaylist(UserInfoModel user, String name) {
        // Linear scan by name; the first match wins if names repeat. A null result lets tests poll
        // for a rename or a delete reaching the backend.
        MyPlaylistsModel mine = repository.getUserPlaylists(user.getId()).blockingFirst();
        for (YYPlaylist p : mine.getSonglists()) {
            if (p.getInfos().getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void playlistCreateRenameAddRemoveDelete() throws Exception {
        UserInfoModel user = login("playlist-user");
        // The returned id is the local Room row id; the backend's own id ends up in the row's
        // playlist_id, checked two lines below.
        long id = repository.createPlaylist("Road", "0").blockingGet();
        PlaylistEntity playlist = repository.getPlaylistSync(id);
        assertEquals(user.getId(), playlist.getUser_id());
        YYPlaylist remote = remotePlaylist(user, "Road");
        assertNotNull("created on the backend", remote);
        assertEquals(remote.getInfos().getId(), playlist.getPlaylist_id());

        playlist.setTitle("Road Trip");
        repository.updatePlaylist(playlist).blockingAwait();
        assertEquals("Road Trip", repository.getPlaylistSync(id).getTitle());
        // Polled rather than checked once, so the test does not require the backend rename to
        // finish before blockingAwait returns.
        waitFor(() -> remotePlaylist(user, "Road Trip") != null);

        List<MusicEntity> songs = found("Aurora");
        repository.appendToPlaylist(playlist, songs).blockingGet();
        // Waits for exactly three rows, since a first delivery may hold fewer items than were
        // appended.
        List<MusicEntity> items = await(repository.getPlaylistItems(id), list -> list.size() == 3);
        assertEquals("Morning Light", items.get(0).getTitle());
        assertEquals(3, repository.getPlaylistSync(id).getStream_count());
        waitFor(() -> remotePlaylist(user, "Road Trip").getSongs().size() == 3);

        // Removing the middle item leaves s01 and s09 in their original order, and stream_count
        // drops from 3 to 2.
        repository.deletePlaylistItems(playlist, Collections.singletonList(items.get(1))).blockingAwait();
        items = await(repository.getPlaylistItems(id), list -> list.size() == 2);
        assertEquals("s01MorningLight", items.get(0).getVideoId());
        assertEquals("s09SummerDrive", items.get(1).getVideoId());
        assertEquals(2, repository.getPlaylistSync(id).getStream_count());
        waitFor(() -> remotePlaylist(user, "Road Trip").getSongs().size() == 2);

        // deletePlaylist emits the number of rows deleted, one here; the playlist's items then
        // read back as an empty list.
        assertEquals(1, (int) repository.deletePlaylist(playlist).blockingGet());
        assertNull(repository.getPlaylistSync(id));
        assertTrue(await(repository.getPlaylistItems(id), List::isEmpty).isEmpty());
        waitFor(() -> remotePlaylist(user, "Road Trip") == null);
    }

    @Test
    public void favouriteToggle() throws Exception {
        UserInfoModel user = login("fav-user");
        // A playlist with this name is tied to the user's favourite list: its playlist_id equals
        // user.getFavoriteMusic().
        long favId = repository.createPlaylist("my_favorite_playlist", "0").blockingGet();
        assertEquals(user.getFavoriteMusic(), repository.getPlaylistSync(favId).getPlaylist_id());
        MusicEntity song = found("Neon").get(0);

        assertFalse(repository.checkIsFavorite("s05NeonAvenue").blockingGet());
        assertTrue(repository.appendToFavorites(song).blockingGet());
        assertTrue(repository.checkIsFavorite("s05NeonAvenue").blockingGet());
        waitFor(() -> favouriteSongs(user) == 1);

        assertFalse(repository.appendToFavorites(song).blockingGet());
        assertFalse(repository.checkIsFavorite("s05NeonAvenue").blockingGet());
        waitFor(() -> favouriteSongs(user) == 0);
    }

    /**
     * A favourite list whose songs are null counts as zero songs, so the poll after removal can
     * reach 0.
     */
    private int favouriteSongs(UserInfoModel user) {
        YYPlaylist favorite = repository.getUserPlaylists(user.getId()).blockingFirst().getFavorite();
        return favorite.getSongs() == null ? 0 : favorite.getSongs().size();
    }

    @Test
    public void favouritesNeedAFavouritePlaylist() {
        // Without one (not logged in, none created) the toggle completes empty and saves nothing.
        assertNull(repository.appendToFavorites(found("Neon").get(0)).blockingGet());
        // Like appendToFavorites above, the check completes without a value, so blockingGet
        // returns null rather than false.
        assertNull(repository.checkIsFavorite("s05NeonAvenue").blockingGet());
    }

    @Test
    public void configGatesPermission() {
        // Starts from a default config, so the later true can only come from getConfig.
        AppConfig.saveInstance(new AppConfig());
        assertFalse("the default config grants nothing", AppConfig.getInstance().hasPermission());
        AppConfig config = repository.getConfig(App.getApp()).blockingGet();
        // getConfig replaces the singleton with the config it returns.
        assertSame(config, AppConfig.getInstance());
        assertTrue(config.hasPermission());
        // Stored: reading the setting back restores it over a changed copy in memory.
        config.setBb_enable(false);
        assertFalse(config.hasPermission());
        AppConfig.getInstance().init();
        config = AppConfig.getInstance();
        assertTrue(config.hasPermission());
        // Under review the download flag decides; strict mode always denies.
        config.setUnderReview(true);
        config.setDownloadable(false);
        assertFalse(config.hasPermission());
        config.setDownloadable(true);
        assertTrue(config.hasPermission());
        config.setStrictMode(true);
        assertFalse(config.hasPermission());
        // Leaves a default config behind, because AppConfig.getInstance() is shared and later
        // tests would otherwise see this test's flags.
        AppConfig.saveInstance(new AppConfig());
    }

    @Test
    public void importVideoSitePlaylists() throws Exception {
        // Both playlists point at video-site list ids; the site knows the first id and does not
        // know the second.
        PlaylistEntity calm = new PlaylistEntity(new Date(), "Calm Piano", "", "", "", 0L, "PLcalmPiano01", "0");
        PlaylistEntity missing = new PlaylistEntity(new Date(), "Gone", "", "", "", 0L, "PLnoSuchList", "0");
        // importPlaylists emits one Integer per playlist, a song count on success and -1 on
        // failure. The two may arrive in either order, hence the sort.
        List<Integer> results = repository.importPlaylists(Arrays.asList(calm, missing)).toList().blockingGet();
        Collections.sort(results);
        // All five songs over the site's pages of three; the missing list fails alone.
        assertEquals(Arrays.asList(-1, 5), results);

        PlaylistEntity stored = await(repository.getPlaylists("Calm Piano", "0"), list -> list.size() == 1).get(0);
        assertEquals("PLcalmPiano01", stored.getPlaylist_id());
        List<String> ids = new ArrayList<>();
        for (MusicEntity item : await(repository.getPlaylistItems(stored.getId()), list -> list.size() == 5)) {
            ids.add(item.getVideoId());
        }
        // The stored order is the order the site served the songs across its pages, not the order
        // of the id strings.
        assertEquals(Arrays.asList("vA1cSunrise", "vC3eNightSky", "vE5gCityLight", "vB2dRainDay", "vF6hMountain"), ids);
        // The check accepts any non-null list, so an empty result shows that the failed import
        // stored no playlist.
        assertTrue(await(repository.getPlaylists("Gone", "0"), list -> true).isEmpty());
    }

    @Test
    public void backendDown() throws Exception {
        login("offline-user");
        List<MusicEntity> songs = found("Salt");
        // Stopped after the search, so the songs are already in hand before the repository loses
        // the backend.
        server.stop();
        try {
            // Creating falls back to the local playlist; deleting and editing songs stay local.
            long id = repository.createPlaylist("Offline", "0").blockingGet();
            PlaylistEntity playlist = repository.getPlaylistSync(id);
            assertEquals("Offline", playlist.getTitle());
            repository.appendToPlaylist(playlist, songs).blockingGet();
            // One song was found for "Salt", so the local count is 1 even though the backend never
            // saw the append.
            assertEquals(1, repository.getPlaylistSync(id).getStream_count());
            assertEquals(1, (int) repository.deletePlaylist(playlist).blockingGet());
            assertNull(repository.getPlaylistSync(id));
            // The catalogue has no local copy: the error reaches the caller.
            try {
                repository.getGenres(0, 0).blockingFirst();
                fail("catalogue without a backend");
            } catch (RuntimeException expected) {
                // connection refused
            }
        } finally {
            // Restarted in finally on the same port, so a failed assertion here does not leave the
            // later tests without the server at the URL the repository kept.
            server = new BackendServer(port);
            server.start();
        }
    }
}
