/*
 * Robolectric tests run downloads end to end. MainActivity's audio list opens DownloadDialog, a
 * format is chosen, and Aria fetches the file from BackendServer. A DownloadStreamEntity row in
 * Room records the result, and DownloadManagerActivity shows the download and deletes it. setUp
 * points the app at the server, grants media permissions and registers free space for the download
 * directory. Before the first server start, androidHeaderMap installs an http handler so Aria can
 * read response headers case-insensitively. record reads the Room row, fetch reads the served
 * bytes to compare with the file on disk, and Events collects the EventBus download states used by
 * the failure test.
 */
package com.project.gugu.music;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.data.persistence.DownloadStreamEntity;
import com.project.gugu.music.mvvm.ui.activity.DownloadManagerActivity;
import com.project.gugu.music.mvvm.ui.fragment.AudiosFragment;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.AudiosViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;
import standin.BackendServer;

import static com.project.gugu.music.ScreensTest.idle;
import static com.project.gugu.music.ScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads: a list's download dialog, Aria fetching from the backend stand-in, the manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DownloadJobsTest {

    /** One server for the class: the app keeps its API client (and base URL) for the process. */
    private static BackendServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // Installed before the server starts and before any http connection is opened, so
            // every later http URL goes through the wrapping handler.
            androidHeaderMap();
            // Port 0 is passed; the test then reads the server's URLs from the server itself
            // rather than from a fixed port.
            server = new BackendServer(0);
            server.start();
        }
        System.setProperty("standin.videosite", server.getSiteUrl());
        PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
        ScreensTest.config(false);
        Application app = RuntimeEnvironment.getApplication();
        // the media permissions the list asks for before its download dialog
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // free space where downloads go (Aria checks it; Robolectric's StatFs reports none)
        ShadowStatFs.registerStats(new File(DownloadHelper.getInstance(app).getDownloadPath()), 100000, 50000, 50000);
    }

    @AfterClass
    public static void stopServer() {
        // Nulled so that the next class's setUp starts a fresh server instead of reusing a stopped
        // one.
        if (server != null) server.stop();
        server = null;
    }

    @Test
    public void listDownloadLandsOnDiskAndInManagerThenDeleteRemovesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudiosViewModel rows = ViewModelFactory.obtainViewModel(main, AudiosViewModel.class);
        // Waits for the list to load; the song at index 0 is the first search result the backend
        // serves.
        waitFor(() -> rows.getItemAtIndex(0) != null);
        MusicEntity song = rows.getItemAtIndex(0);
        assertEquals("Morning Light", song.getTitle());

        // The dialog lists the song's format; the user picks it and confirms.
        fragment(main, AudiosFragment.class).openDownloadDialog(song);
        DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
        RecyclerView formats = dialog.findViewById(R.id.recycler_view);
        // One row is expected, meaning the song offers a single format, shown as "WAV".
        waitFor(() -> formats.getChildCount() == 1);
        assertEquals("WAV", ((TextView) formats.getChildAt(0).findViewById(R.id.tv_format)).getText().toString());
        // The click on the row selects the format; btn_set then confirms, and idle lets the dialog
        // dismiss itself.
        formats.getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_set).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // Aria fetches the file; its record is completed with the served length.
        waitFor(() -> {
            DownloadStreamEntity r = record(song.getVideoId());
            return r != null && r.getState() == 1;
        });
        DownloadStreamEntity record = record(song.getVideoId());
        File file = new File(record.getFilePath());
        // The same URL is fetched again directly, so the comparison is with the exact bytes the
        // server serves and the stored length must equal their count.
        byte[] served = fetch(song.getDownloadUrl());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals(served.length, record.getFileLength());

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        waitFor(() -> ScreensTest.texts(manager).contains("Morning Light"));
        TabLayout tabs = manager.findViewById(R.id.tab);
        // The first tab's label is the downloaded string followed by the count in parentheses,
        // here (1).
        assertEquals(manager.getString(R.string.downloaded) + "(1)", tabs.getTabAt(0).getText().toString());

        // The row's menu deletes it; ticking "delete the local file" removes the file and record.
        ScreensTest.findText(manager.getWindow().getDecorView(), "Morning Light")
                .findViewById(R.id.iv_more).performClick();
        idle();
        ScreensTest.findText(manager.getWindow().getDecorView(), manager.getString(R.string.menu_delete)).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 of the dialog's choice list is the option that deletes the local file as well
        // as the record.
        ask.getListView().performItemClick(null, 0, 0);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ScreensTest.texts(manager).contains("Morning Light"));
        assertFalse(file.exists());
        assertNull(record(song.getVideoId()));
        // The tab label returns to (0) once the record is gone.
        assertEquals(manager.getString(R.string.downloaded) + "(0)", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void failedDownloadLeavesNoFileAndNoDownloadedSong() throws Exception {
        // Registered on the default EventBus before the download starts so no state is missed, and
        // unregistered in finally so it cannot receive events from other tests.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MusicEntity gone = new MusicEntity();
            gone.setVideoId("s99Gone");
            gone.setTitle("Gone Song");
            // Trailing slashes are stripped from the base URL before the path is appended, so the
            // request never contains a double slash; the server has no such file.
            gone.setDownloadUrl(server.getBaseUrl().replaceAll("/+$", "") + "/audio/s99Gone.wav"); // 404
            fragment(main, AudiosFragment.class).openDownloadDialog(gone);
            DownloadDialog dialog = (DownloadDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getChildCount() == 1);
            dialog.findViewById(R.id.btn_set).performClick();
            // The fail event is awaited before the Room row is checked, so the row is read after
            // the download has ended.
            waitFor(() -> events.states.contains(DownloadTaskEvent.TaskState.STATE_FAIL));

            waitFor(() -> record("s99Gone") != null);
            DownloadStreamEntity record = record("s99Gone");
            assertNotEquals(1, record.getState());
            assertFalse(new File(record.getFilePath()).exists());
            assertFalse(events.states.contains(DownloadTaskEvent.TaskState.STATE_COMPLETE));
            DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
            TabLayout tabs = manager.findViewById(R.id.tab);
            // Polled because the tab label is updated after the manager loads its rows;
            // String.valueOf turns a null label into text instead of throwing.
            waitFor(() -> (manager.getString(R.string.downloaded) + "(0)").equals(String.valueOf(tabs.getTabAt(0).getText())));
            assertFalse(ScreensTest.texts(manager).contains("Gone Song"));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** The download events the app posts (the manager's tabs follow them). */
    public static class Events {
        /**
         * Copy-on-write because subscribers with the default posting mode run on whichever thread
         * posts, while the test thread reads the list concurrently.
         */
        final List<DownloadTaskEvent.TaskState> states = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DownloadTaskEvent event) {
            states.add(event.getTaskState());
        }
    }

    private static DownloadStreamEntity record(String videoId) {
        // Maybe.fromCallable turns a null DAO result into an empty Maybe, so blockingGet returns
        // null when no row exists. The query runs on the io scheduler, off the test thread.
        return Maybe.fromCallable(() -> App.getRepository().getLocalDataSource().getDatabase()
                .downloadStreamDao().getByVideoId(videoId))
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * Returns the first fragment of the requested type among those currently added; it throws
     * rather than returning null, so a missing fragment fails the test with its class name.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Android's HttpURLConnection keys its header map case-insensitively (Aria looks up
     * "Content-Length" in it); the JDK's under Robolectric does not, and the JDK server writes
     * "Content-length". Http connections get Android's map over the JDK's connection.
     */
    private static void androidHeaderMap() throws Exception {
        // URL.setURLStreamHandlerFactory can be called only once per JVM, and a second call
        // throws. The system property is JVM-wide, so it marks the factory as installed across
        // every test class.
        if (System.getProperty("download.test.headers") != null) return; // once a JVM
        System.setProperty("download.test.headers", "set");
        // This URL is created before the factory is installed and so holds the JDK's http handler.
        // new URL(jdk, spec) reuses that handler for an http spec, which stops openConnection from
        // calling back into the wrapping handler.
        URL jdk = new URL("http://127.0.0.1/"); // keeps the JDK's handler for the real connections
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return new AndroidHeaders((HttpURLConnection) new URL(jdk, u.toString()).openConnection());
            }
        };
        // Other protocols get null, which leaves them on their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? handler : null);
    }

    /**
     * Every call is forwarded to the JDK connection c; only getHeaderFields returns something
     * different.
     */
    private static final class AndroidHeaders extends HttpURLConnection {
        private final HttpURLConnection c;

        AndroidHeaders(HttpURLConnection c) {
            // The wrapper is given the same URL, so getURL on it reports the address that c
            // connects to.
            super(c.getURL());
            this.c = c;
        }

        @Override public Map<String, List<String>> getHeaderFields() {
            // A case-insensitive TreeMap lets a lookup of "Content-Length" find "Content-length".
            // nullsFirst is needed because the JDK map holds the status line under a null key, and
            // the plain comparator would throw on it.
            Map<String, List<String>> map = new TreeMap<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            map.putAll(c.getHeaderFields());
            return map;
        }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
        @Override public void setRequestMethod(String method) throws ProtocolException { c.setRequestMethod(method); }
        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { c.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return c.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return c.getRequestProperties(); }
        @Override public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return c.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return c.getReadTimeout(); }
        @Override public void setDoInput(boolean doInput) { c.setDoInput(doInput); }
        @Override public void setDoOutput(boolean doOutput) { c.setDoOutput(doOutput); }
        @Override public void setUseCaches(boolean useCaches) { c.setUseCaches(useCaches); }
        @Override public void setInstanceFollowRedirects(boolean follow) { c.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return c.getInstanceFollowRedirects(); }
        @Override public void setChunkedStreamingMode(int chunkLength) { c.setChunkedStreamingMode(chunkLength); }
        @Override public void setFixedLengthStreamingMode(long length) { c.setFixedLengthStreamingMode(length); }
    }
}
