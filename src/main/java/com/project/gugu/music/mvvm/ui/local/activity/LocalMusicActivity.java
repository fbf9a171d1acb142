/*
 * Shows the device's music in one list whose adapter is swapped by three tabs: songs, albums and
 * artists. The view model publishes each of the three lists, and all three adapters are filled as
 * data arrives, so switching tabs only changes which adapter is shown. One set of state layouts
 * around the list follows the view model's single layout status. Loading waits for the storage
 * permission: load checks it, and a grant loads. AlbumDetailActivity also uses showStatus and
 * SongActions.
 */
package com.project.gugu.music.mvvm.ui.local.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.mvvm.viewmodel.LocalMusicViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.base.StatusLayoutManager;
import com.project.gugu.music.utils.NavigationHelper;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

import java.util.ArrayList;
import java.util.List;

/**
 * The music on the device in three tabs: songs (tap plays from the file, "more" adds to a
 * playlist), albums and artists (tap opens AlbumDetailActivity). Needs the storage permission.
 */
public class LocalMusicActivity extends BaseAdActivity {

    private LocalMusicViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private BasePlaylistAdapter mSongAdapter;
    /**
     * Built with the activity, so the album and artist observers can fill them before their tab is
     * ever shown.
     */
    private final GroupAdapter mAlbumAdapter = new GroupAdapter();
    private final GroupAdapter mArtistAdapter = new GroupAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.local_music);
        mViewModel = ViewModelFactory.obtainViewModel(this, LocalMusicViewModel.class);

        mRecyclerView = findViewById(R.id.rv_local);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSongAdapter = new BasePlaylistAdapter(this, this);
        mSongAdapter.setOnItemActionListener(new SongActions(this, mViewModel));
        mRecyclerView.setAdapter(mSongAdapter);
        // Wraps the one list, so the state layouts cover whichever tab is showing; the callback
        // runs load, which checks the permission again.
        StatusLayoutManager status = new StatusLayoutManager(mRecyclerView, this::load);

        TabLayout tabs = findViewById(R.id.tab_layout);
        tabs.addTab(tabs.newTab().setText(R.string.tab_songs));
        tabs.addTab(tabs.newTab().setText(R.string.tab_albums));
        tabs.addTab(tabs.newTab().setText(R.string.tab_artists));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows songs, 1 shows albums and any other position shows artists;
                // each adapter keeps its rows while it is detached.
                mRecyclerView.setAdapter(tab.getPosition() == 0 ? mSongAdapter
                        : tab.getPosition() == 1 ? mAlbumAdapter : mArtistAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mViewModel.getItems().observe(this, mSongAdapter::setItems);
        // Each album becomes a row of name and song count whose tap opens its detail screen; every
        // update replaces the whole list.
        mViewModel.getAlbums().observe(this, albums -> {
            List<GroupAdapter.Group> groups = new ArrayList<>();
            for (Album album : albums) {
                groups.add(new GroupAdapter.Group(album.getName(), album.getCount(),
                        () -> NavigationHelper.openAlbumDetail(this, album)));
            }
            mAlbumAdapter.setGroups(groups);
        });
        // Same as for albums, with the artist's detail screen opened on a tap.
        mViewModel.getArtists().observe(this, artists -> {
            List<GroupAdapter.Group> groups = new ArrayList<>();
            for (Artist artist : artists) {
                groups.add(new GroupAdapter.Group(artist.getName(), artist.getCount(),
                        () -> NavigationHelper.openArtistDetail(this, artist)));
            }
            mArtistAdapter.setGroups(groups);
        });
        // One status drives the layouts for all three tabs.
        mViewModel.getLayoutStatus().observe(this, layoutStatus -> showStatus(status, layoutStatus));
        load();
    }

    private void load() {
        // Without the permission nothing loads here; onPermissionsGranted starts the load instead.
        if (checkStoragePermission()) mViewModel.loadItems(true);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Loads directly, without checking the permission again.
        mViewModel.loadItems(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_music;
    }

    /**
     * Maps a layout status onto the state layouts; any value other than loading, empty or error,
     * null included, shows the success layout.
     */
    static void showStatus(StatusLayoutManager status, LayoutStatus layoutStatus) {
        if (layoutStatus == LayoutStatus.STATUS_LOADING) {
            status.showLoadingLayout();
        } else if (layoutStatus == LayoutStatus.STATUS_EMPTY) {
            status.showEmptyLayout();
        } else if (layoutStatus == LayoutStatus.STATUS_ERROR) {
            status.showErrorLayout();
        } else {
            status.showSuccessLayout();
        }
    }

    /** Song rows of the local screens: a tap plays the list from the song's file. */
    static class SongActions implements BaseListAdapter.OnItemActionListener {
        private final BaseAdActivity mActivity;
        private final BaseListViewModel mViewModel;

        SongActions(BaseAdActivity activity, BaseListViewModel viewModel) {
            mActivity = activity;
            mViewModel = viewModel;
        }

        @Override
        public void onItemClicked(BaseListAdapter adapter, int position) {
            // Positions count every row, ads included, while the queue holds only songs, so the
            // song's own index in the queue is looked up. With rows [song A, ad, song B], a tap at
            // position 2 gives B, which is index 1 in [A, B]. An ad row gives null, which the
            // queue never holds, so index is -1 and nothing plays.
            MusicEntity song = mViewModel.getItemAtIndex(position);
            ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
            int index = queue.indexOf(song);
            if (index >= 0) NavigationHelper.playVideosLocal(mActivity, queue, index, "local");
        }

        /**
         * Local rows have no download action.
         */
        @Override
        public void onDownloadClicked(int position) {
        }

        @Override
        public void onMoreMenuClicked(int position) {
            // Null for ad rows, so the dialog opens only for songs.
            MusicEntity song = mViewModel.getItemAtIndex(position);
            if (song != null) {
                PlaylistAppendDialog.fromStream(song).show(mActivity.getSupportFragmentManager(), "append");
            }
        }
    }

    /** Album or artist rows: name and song count. */
    private static class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One row: its label parts and the action its tap runs.
         */
        static class Group {
            final String name;
            final int count;
            final Runnable open;

            Group(String name, int count, Runnable open) {
                this.name = name;
                this.count = count;
                this.open = open;
            }
        }

        /**
         * The adapter's own copy: setGroups copies the given rows, so later changes to the
         * caller's list do not show.
         */
        private final List<Group> mGroups = new ArrayList<>();

        void setGroups(List<Group> groups) {
            mGroups.clear();
            mGroups.addAll(groups);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // onBindViewHolder casts the row itself to TextView, so this layout's root must be a
            // TextView.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_text, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            row.setOnClickListener(v -> {
                // Read at click time, so the row's current position is used; NO_POSITION, which
                // occurs while the adapter is changing, is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) mGroups.get(position).open.run();
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Group group = mGroups.get(position);
            TextView text = (TextView) holder.itemView;
            // The string resource formats the name and the count together.
            text.setText(text.getContext().getString(R.string.playlist_title_count, group.name, group.count));
        }

        @Override
        public int getItemCount() {
            return mGroups.size();
        }
    }
}
