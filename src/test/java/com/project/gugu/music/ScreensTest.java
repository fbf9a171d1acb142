/*
 * Opens the app's screens with Robolectric against a local backend server and checks what they
 * show by walking the visible views. It covers the main screen's tab switching, the discovery
 * catalogue and the intents its taps start, the chart, genre and search pages, My Music's dialogs
 * and the download tabs. Each test builds its own activities and polls with waitFor, because data
 * comes back on Rx io threads and reaches the views through the main looper. idle, waitFor, texts
 * and findText are package-level helpers that PlayerJobsTest also uses, and config writes the
 * saved AppConfig that decides which tab the main screen opens on.
 */
package com.project.gugu.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.mvvm.ui.activity.DownloadManagerActivity;
import com.project.gugu.music.mvvm.ui.fragment.AudiosFragment;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.AudiosViewModel;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.activity.PlaylistActivity;
import com.project.gugu.music.ui.activity.SearchActivity;
import com.project.gugu.music.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and the catalogue screens, with the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ScreensTest {

    /** One server for the class: the app keeps its first Retrofit service (and so its port). */
    private static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Created only on the first test and never stopped, so later tests reuse the same server
        // and port.
        if (server == null) {
            server = new BackendServer(0);
            server.start();
        }
        // Set before each test so every test's app reads this server's URLs.
        System.setProperty("standin.videosite", server.getSiteUrl());
        PrefsUtils.putString(Injection.KEY_BASE_URL, server.getBaseUrl());
        // Each test starts without the permission; tests that need it call config(true) before
        // building activities.
        config(false);
    }

    /** The saved config, as the server would give it: ads off, the permission from bb_enable. */
    static void config(boolean permission) {
        // Ads off, downloads allowed and bb_enable taken from the argument; saveInstance stores it
        // where the app reads its config.
        AppConfig config = new AppConfig();
        config.setAd_enable(false);
        config.setBb_enable(permission);
        config.setDownloadable(true);
        AppConfig.saveInstance(config);
    }

    @Test
    public void mainStartsOnDownloadTabWithoutPermissionAndSwitchesTabs() {
        // setup runs create, start, resume and makes the activity visible; idle then runs the work
        // those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Without the permission the pager opens on item 0 and the toolbar is hidden.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());

        // Selecting the search item moves the pager to page 3 and shows the search box in place of
        // the title.
        nav.setSelectedItemId(R.id.nav_search);
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_title).getVisibility());
        // The search tab shows the backend's hot keywords.
        waitFor(() -> texts(main).contains("neon"));

        // The other direction: paging to item 4 selects the Mine item, and the title shows that
        // item's menu title.
        pager.setCurrentItem(4);
        idle();
        assertEquals(R.id.nav_mine, nav.getSelectedItemId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_title).getVisibility());
        assertEquals(nav.getMenu().findItem(R.id.nav_mine).getTitle().toString(),
                ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void discoveryWithPermissionShowsCatalogueAndOpensWhatATapSays() {
        // With the permission the main screen opens on page 2, the discovery page.
        config(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor(() -> texts(main).contains("Road Trip") && texts(main).contains("Aurora Lane"));
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.discovery_genres)));
        // Several genre tiles share the row.
        assertTrue(shown.toString(), shown.contains("Pop") && shown.contains("Chill"));
        // The grid: artists three to a row, the free tracks one to a row, the playlists two to a row.
        View grid = main.findViewById(R.id.recycler_view);
        // Dividing the grid's width by a clickable cell's width counts the cells in a row; a cell
        // a third as wide as the grid gives 3.
        assertEquals(3, grid.getWidth() / findText(grid, "Northern Sky").getWidth());
        assertEquals(1, grid.getWidth() / findText(grid, "Morning Light").getWidth());
        assertEquals(2, grid.getWidth() / findText(grid, "Road Trip").getWidth());

        // The banner's playlist page opens that playlist; a playlist row opens its playlist.
        findText(main.getWindow().getDecorView(), "Chill Evening").performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), banner.getComponent().getClassName());
        // It shows the loaded playlist's count, which the banner does not carry.
        PlaylistActivity fromBanner = Robolectric.buildActivity(PlaylistActivity.class, banner).setup().get();
        // The count string filled with 5 songs must appear once the playlist loads.
        waitFor(() -> texts(fromBanner).contains(fromBanner.getString(R.string.playlist_song_count, 5)));
        findText(main.getWindow().getDecorView(), "Road Trip").performClick();
        Intent playlistIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), playlistIntent.getComponent().getClassName());
        // An artist with the permission opens the singer's songs by name.
        findText(main.getWindow().getDecorView(), "Aurora Lane").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
        // fragmentType 4 and the singerName extra carry the singer-page request to CommonActivity.
        assertEquals(4, opened.getIntExtra("fragmentType", 0));
        assertEquals("Aurora Lane", opened.getStringExtra("singerName"));
        // The singer's page lists the songs the search finds for the name.
        CommonActivity singer = Robolectric.buildActivity(CommonActivity.class, opened).setup().get();
        waitFor(() -> texts(singer).contains("Paper Boats"));

        // The remote playlist screen lists the playlist's songs and toggles its collection.
        PlaylistActivity playlist = Robolectric.buildActivity(PlaylistActivity.class,
                playlistIntent).setup().get();
        waitFor(() -> texts(playlist).contains("Summer Drive") && texts(playlist).contains("Dance Floor Lights"));
        // The collect toggle's label changes once the write completes, and the second click brings
        // back the first label.
        TextView collect = playlist.findViewById(R.id.tv_collect);
        String before = collect.getText().toString();
        collect.performClick();
        waitFor(() -> !collect.getText().toString().equals(before));
        collect.performClick();
        waitFor(() -> collect.getText().toString().equals(before));
    }

    @Test
    public void cataloguePagesShowChartsAndAGenresPlaylists() {
        // fragmentType 1 opens the charts page.
        Intent charts = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragmentType", 1);
        Activity top = Robolectric.buildActivity(CommonActivity.class, charts).setup().get();
        waitFor(() -> texts(top).contains("Week Top"));
        assertTrue(texts(top).contains("Hot Songs"));

        // fragmentType 7 with genreId 2 and the name Chill opens that genre's playlists; Party Mix
        // must not be listed.
        Intent genre = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("fragmentType", 7).putExtra("genreId", 2).putExtra("genre", "Chill");
        Activity chill = Robolectric.buildActivity(CommonActivity.class, genre).setup().get();
        waitFor(() -> texts(chill).contains("Blue Harbor"));
        List<String> shown = texts(chill);
        assertTrue(shown.contains("Chill Evening"));
        assertTrue(shown.toString(), !shown.contains("Party Mix"));
    }

    @Test
    public void searchShowsMatchingSongsAndRemembersTheQuery() {
        // The "content" extra carries the query "harbor".
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("content", "harbor");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> texts(search).contains("Salt Wind"));
        List<String> shown = texts(search);
        assertTrue(shown.contains("Harbor Lights"));
        assertTrue(shown.contains("Rainy Window"));
        // Neon Avenue does not match "harbor", so it must not be listed.
        assertTrue(shown.toString(), !shown.contains("Neon Avenue"));

        // The query went into the history the search tab shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_search);
        waitFor(() -> texts(main).contains("harbor"));
    }

    @Test
    public void myMusicAddCollectionCreatesAPlaylistThatAppears() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The choice dialog from the add-collection row, confirmed without changing its checked
        // row, opens a naming DialogFragment.
        android.app.Dialog choose = addCollectionChoice(main);
        assertNotNull(choose);
        choose.findViewById(R.id.btn_set).performClick();
        idle();
        View created = null;
        // The naming dialog sits in a child fragment manager of one of the main screen's
        // fragments, so both levels are searched; the last match wins.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof androidx.fragment.app.DialogFragment) {
                    created = ((androidx.fragment.app.DialogFragment) child).getDialog().getWindow().getDecorView();
                }
            }
        }
        assertNotNull(created);
        ((TextView) created.findViewById(R.id.edit_collect_name)).setText("Evening Walk");
        created.findViewById(R.id.text_confirm).performClick();
        // Confirming the name creates the playlist, which appears on My Music once the
        // asynchronous write is delivered.
        waitFor(() -> texts(main).contains("Evening Walk"));
    }

    @Test
    public void myMusicImportFollowsTheStudioPageToTheChannelsPlaylists() {
        android.app.Dialog choose = addCollectionChoice(Robolectric.buildActivity(MainActivity.class).setup().get());
        ((ListView) choose.findViewById(R.id.list_view)).setItemChecked(2, true); // the import row
        choose.findViewById(R.id.btn_set).performClick();
        idle();
        // The latest dialog now holds a web view whose client the test drives directly.
        WebView page = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.webView);
        // A studio address that ends with the channel id
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://studio.youtube.com/channel/UCquietHours");
        // The client turns a studio address ending in the channel id into that channel's playlists
        // page, here for UCquietHours.
        assertEquals("https://www.youtube.com/channel/UCquietHours/playlists", shadowOf(page).getLastLoadedUrl());
    }

    /** My Music's "add collection" row, tapped: the dialog that asks where the collection comes from. */
    private static android.app.Dialog addCollectionChoice(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_my_music);
        // Idles after each step so the tab switch and the row click have their posted work applied
        // before the dialog is read.
        idle();
        main.findViewById(R.id.text_add_collect).performClick();
        idle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeAudioListRefreshesFromItsFirstPageAndKeepsOneFooter() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Obtained with the activity as owner; the wait lasts until its first row has loaded.
        AudiosViewModel rows = ViewModelFactory.obtainViewModel(main, AudiosViewModel.class);
        waitFor(() -> rows.getItemAtIndex(0) != null);
        // Fragment 0 of the activity's manager is taken as the free audio list.
        AudiosFragment list = (AudiosFragment) main.getSupportFragmentManager().getFragments().get(0);
        list.loadData();
        // After loadData, the first row must again be Morning Light, the first free track, which
        // shows the reload started from the first page.
        waitFor(() -> rows.getItemAtIndex(0) != null && "Morning Light".equals(rows.getItemAtIndex(0).getTitle()));

        // The pager drops a page's view and makes it again from the same fragment.
        RecyclerView view = list.requireView().findViewById(R.id.recycler_view);
        int count = view.getAdapter().getItemCount();
        // Detach and attach rebuild the fragment's view. The count read from the same adapter must
        // not change, so no extra footer or duplicate rows were added.
        main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        idle();
        assertEquals(count, view.getAdapter().getItemCount());
    }

    @Test
    public void myMusicDownloadsRowOpensTheDownloadTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_my_music);
        idle();
        // The downloads row starts DownloadManagerActivity, which the test then builds from the
        // started intent.
        main.findViewById(R.id.rl_download).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), opened.getComponent().getClassName());
        DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class, opened).setup().get();
        idle();
        TabLayout tabs = downloads.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        // Two tabs, the second titled starting with the "downloading" string; selecting it moves
        // the pager to page 1.
        assertTrue(tabs.getTabAt(1).getText().toString().startsWith(downloads.getString(R.string.downloading)));
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, ((ViewPager) downloads.findViewById(R.id.pager)).getCurrentItem());
    }

    static void idle() {
        // Runs every task queued on the paused main looper that is due now, without advancing its
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, up to 5 s (Rx io answers come back). */
    static void waitFor(BooleanSupplier condition) {
        // Uses a wall-clock deadline because the Rx io threads run in real time. Each round idles
        // to deliver their results, checks the condition and sleeps 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            // Fails only after a check has failed past the deadline, so a condition met in the
            // last round still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 5 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Texts of the visible TextViews under the activity's decor view, in depth-first order.
     */
    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts extend TextView, so their texts are collected too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The clickable row holding a visible text. */
    static View findText(View view, String text) {
        View found = find(view, text);
        assertNotNull("no view shows " + text, found);
        while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters with the CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                // The first match in depth-first order wins.
                if (found != null) return found;
            }
        }
        return null;
    }
}
