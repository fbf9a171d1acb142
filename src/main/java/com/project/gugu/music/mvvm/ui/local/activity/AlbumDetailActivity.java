/*
 * Lists the device songs of one album or one artist. The intent's extra picks the filter on the
 * view model, whose songs and layout status are observed into a song adapter and the state
 * layouts. A first query runs unless a restored view model already holds a list.
 */
package com.project.gugu.music.mvvm.ui.local.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.AlbumDetailViewModel;
import com.project.gugu.music.ui.base.StatusLayoutManager;
import com.project.gugu.music.utils.YYConstants;
import com.yuyakaido.android.rxmedialoader.entity.Album;
import com.yuyakaido.android.rxmedialoader.entity.Artist;

/**
 * The device songs of an album (extra YYConstants.EXTRA_ALBUM) or of an artist (EXTRA_ARTIST).
 */
public class AlbumDetailActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumDetailViewModel viewModel = ViewModelFactory.obtainViewModel(this, AlbumDetailViewModel.class);
        Album album = (Album) getIntent().getSerializableExtra(YYConstants.EXTRA_ALBUM);
        Artist artist = (Artist) getIntent().getSerializableExtra(YYConstants.EXTRA_ARTIST);
        // The album wins when both extras are present. With neither, no filter is set, so
        // loadItems falls through to the base, which shows the empty layout because the list holds
        // nothing.
        if (album != null) {
            setActivityTitle(album.getName());
            viewModel.setAlbum(album);
        } else if (artist != null) {
            setActivityTitle(artist.getName());
            viewModel.setArtist(artist);
        }

        RecyclerView recyclerView = findViewById(R.id.rv_local);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BasePlaylistAdapter adapter = new BasePlaylistAdapter(this, this);
        // Song rows behave as on the local music screen: a tap plays the list, and "more" opens
        // the playlist dialog.
        adapter.setOnItemActionListener(new LocalMusicActivity.SongActions(this, viewModel));
        recyclerView.setAdapter(adapter);
        // The callback queries the songs again.
        StatusLayoutManager status = new StatusLayoutManager(recyclerView, () -> viewModel.loadItems(true));

        viewModel.getItems().observe(this, adapter::setItems);
        viewModel.getLayoutStatus().observe(this, layoutStatus -> LocalMusicActivity.showStatus(status, layoutStatus));
        // A restore whose view model already holds a list keeps it instead of querying again.
        if (savedInstanceState == null || viewModel.getItems().getValue() == null) viewModel.loadItems(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_detail;
    }
}
