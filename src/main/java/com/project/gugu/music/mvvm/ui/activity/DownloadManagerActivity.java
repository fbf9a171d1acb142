/*
 * Shows downloads in two tabs: finished items for a playlist id taken from the intent, and
 * in-progress tasks. Both tabs are backed by one DownloadViewModel obtained from the activity
 * scope. onCreate wires the toolbar, the optional playlist entity, the pager and the LiveData
 * observers in that order, because the observers write into the tabs the pager creates. Count
 * updates rename the tabs, and download-state events from the event bus are forwarded to the view
 * model. A delete that needs user consent goes through an IntentSender, and its result triggers
 * the pending delete.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.manager.ScopedStorageManager;
import com.project.gugu.music.mvvm.ui.fragment.DownloadedFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.DownloadViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.ui.activity.PlaylistItemManagerActivity;
import com.project.gugu.music.ui.fragment.DownloadingFragment;
import com.project.gugu.music.utils.ToastUtils;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 下载管理器
 *
 */
public class DownloadManagerActivity extends BaseAdActivity {

    /**
     * Created in setupViewPager, and onTitleUpdate dereferences it, so it must not be used before
     * that call.
     */
    TabLayout mTabLayout;

    private DownloadViewModel mViewModel;

    protected @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.menu_download);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_download);

        // Obtained first because onSubscribe and every menu handler dereference mViewModel.
        mViewModel = obtainViewModel(this);
        // The extra is optional; when it is absent the view model's playlist entity is left
        // untouched, and search and the editor later receive whatever getPlaylistEntity returns.
        PlaylistEntity playlistEntity = getIntent().getParcelableExtra(YYConstants.EXTRA_PLAYLIST_INFO);
        if (playlistEntity != null) {
            mViewModel.setPlaylistEntity(playlistEntity);
        }

        initTopBanner(true);
        setupViewPager();

        // Runs after setupViewPager so that mTabLayout exists when a count observer fires.
        onSubscribe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled id returns true to consume the click; unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // close open activity on Backbutton press
                return true;

            case R.id.action_search:
                openLocalSearch();
                return true;

            case R.id.action_sort:
                // The sort item opens the playlist editor, which refuses to open when no
                // downloaded items are counted.
                openPlaylistEditor();
                return true;

            case R.id.action_sync_medias:
                syncLocalMedias();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    private void setupViewPager() {
        // Defaults to 0 when the intent carries no playlist id, and the downloaded fragment
        // receives this value unchanged.
        final long playlistId = getIntent().getLongExtra(YYConstants.EXTRA_PLAYLIST_ID, 0L);
        // Tab order is fixed here: index 0 is downloaded and index 1 is downloading, matching
        // getItem and the indices onTitleUpdate writes to.
        final String[] titles = new String[] {getResources().getString(R.string.downloaded),
                getResources().getString(R.string.downloading)};

        FragmentPagerAdapter adapter =
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        switch (position) {
                            case 0:
                                return DownloadedFragment.getInstance(playlistId);

                            case 1:
                                return DownloadingFragment.getInstance();

                            default:
                                // Not reached while getCount returns titles.length, which is 2; it
                                // returns an empty fragment rather than null.
                                return new Fragment();
                        }
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return titles[position];
                    }

                    @Override
                    public int getCount() {
                        return titles.length;
                    }
                };

        mTabLayout = findViewById(R.id.tab);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        // Builds one tab per adapter page from getPageTitle, so the tabs start without counts
        // until the observers rename them.
        mTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onEventMainThread(EventBusEvent event) {
        super.onEventMainThread(event);

        // 7: download task event
        if (event.getEventType() == 7) {
            // The cast relies on every type-7 event being a DownloadTaskEvent; only its task state
            // is passed on to the view model.
            DownloadTaskEvent.TaskState taskState = ((DownloadTaskEvent) event).getTaskState();
            mViewModel.onDownloadStateChange(taskState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4097: delete permission request
        if (resultCode == Activity.RESULT_OK && requestCode == YYConstants.DELETE_PERMISSION_REQ_CODE) {
            // Completes the delete that getPermissionNeededForDelete started, once the user grants
            // consent; a cancelled or other result leaves the pending delete untouched.
            mViewModel.deletePendingMusic();
        }
    }

    /**
     * ViewModelProviders scopes the instance to the given activity, so every caller passing the
     * same activity gets the same DownloadViewModel while that activity lives.
     */
    public static DownloadViewModel obtainViewModel(FragmentActivity activity) {
        // Use a Factory to inject dependencies into the ViewModel
        return ViewModelProviders.of(activity, ViewModelFactory.getInstance(activity.getApplication())).get(
                DownloadViewModel.class);
    }

    private void onSubscribe() {
        // -1 marks the tab to leave unchanged, so each observer updates only its own tab; for
        // example a downloaded count of 3 yields onTitleUpdate(3, -1), and tab 0 then reads the
        // downloaded label followed by (3).
        mViewModel.getDownloadedCount().observe(this, count -> onTitleUpdate(count, -1));
        mViewModel.getDownloadingCount().observe(this, count -> onTitleUpdate(-1, count));
        mViewModel.getPermissionNeededForDelete().observe(this, permission -> {
            try {
                // Shows the system consent prompt; the outcome arrives in onActivityResult under
                // the same request code, and a failed send is only logged.
                startIntentSenderForResult(permission, YYConstants.DELETE_PERMISSION_REQ_CODE, null, 0, 0, 0,
                                           null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Either argument set to -1 skips that tab, and a tab that getTabAt cannot find is skipped
     * too, instead of throwing.
     */
    private void onTitleUpdate(int downloaded, int downloading) {
        if (downloaded != -1) {
            String title = getResources().getString(R.string.downloaded) + "(" + downloaded + ")";
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            if (tab != null) {
                tab.setText(title);
            }
        }

        if (downloading != -1) {
            String title = getResources().getString(R.string.downloading) + "(" + downloading + ")";
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            if (tab != null) {
                tab.setText(title);
            }
        }
    }

    public void syncLocalMedias() {
        // Queried media is upserted into the current playlist; AutoDispose ends the subscription
        // with the activity lifecycle, and errors are only printed.
        ScopedStorageManager.Companion.queryMedia(this)
                .subscribeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(musicEntities -> mViewModel.upsertToPlaylist(musicEntities),
                        error -> error.printStackTrace());
    }

    private void openPlaylistEditor() {
        LiveData<Integer> count = mViewModel.getDownloadedCount();
        // Shows a toast and stays put when the downloaded count is unknown or zero; if the
        // LiveData itself is null, the check is skipped and the editor opens.
        if (count != null && (count.getValue() == null || count.getValue() <= 0)) {
            ToastUtils.show(this, getString(R.string.playlist_no_data));
            return;
        }

        Intent newIntent = new Intent(this, PlaylistItemManagerActivity.class);
        newIntent.putExtra(YYConstants.EXTRA_PLAYLIST_INFO, mViewModel.getPlaylistEntity());
        startActivity(newIntent);
    }

    private void openLocalSearch() {
        Intent newIntent = new Intent(this, LocalSearchActivity.class);
        newIntent.putExtra(YYConstants.EXTRA_PLAYLIST_INFO, mViewModel.getPlaylistEntity());
        startActivity(newIntent);
    }
}
