/*
 * Shows one backend playlist from the PlaylistEntity in the intent: the entity goes to
 * PlaylistViewModel, whose LiveData then drive the song count, the collect button's text and
 * colour, and one-shot toast messages. Title and cover come straight from the entity, while the
 * video list is a RecommendedVideosFragment keyed by the playlist id. The view model must get the
 * playlist before any observer is attached, since each LiveData is read from it.
 */
package com.project.gugu.music.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.fragment.RecommendedVideosFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.PlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.ToastUtils;
import com.project.gugu.music.utils.YYConstants;

/**
 * A remote (backend) playlist, opened by NavigationHelper.openRemotePlaylist: its header with a
 * collect toggle, and its videos (RecommendedVideosFragment). Without a playlist it closes.
 */
public class PlaylistActivity extends BaseAdActivity {

    private PlaylistViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaylistEntity playlist = getIntent().getParcelableExtra(YYConstants.EXTRA_PLAYLIST_INFO);
        // The return keeps the rest of onCreate from dereferencing the missing playlist after
        // finish.
        if (playlist == null) {
            finish();
            return;
        }
        mViewModel = ViewModelFactory.obtainViewModel(this, PlaylistViewModel.class);
        // Set before the observers below, so the count and collected state they receive belong to
        // this playlist.
        mViewModel.setPlaylist(playlist);

        setActivityTitle(playlist.getTitle());
        ((TextView) findViewById(R.id.tv_playlist_title)).setText(playlist.getTitle());
        mViewModel.getSongCount().observe(this, count ->
                ((TextView) findViewById(R.id.tv_count)).setText(getString(R.string.playlist_song_count, count)));
        Glide.with(this).load(playlist.getThumbnailURL())
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into((ImageView) findViewById(R.id.iv_cover));

        TextView collect = findViewById(R.id.tv_collect);
        collect.setOnClickListener(v -> mViewModel.toggleCollect());
        mViewModel.isCollected().observe(this, collected -> {
            // The same LiveData sets both text and colour, so the button never shows a mixed
            // state.
            collect.setText(collected ? R.string.catalogue_collected : R.string.catalogue_collect);
            collect.setTextColor(getResources().getColor(collected ? R.color.catalogue_collected : R.color.catalogue_collect));
        });
        mViewModel.getToastMessage().observe(this, event -> {
            // getContentIfNotHandled hands each message out once, so a rotation does not show the
            // toast again; only Integer payloads, read as string resource ids, are shown.
            Object message = event.getContentIfNotHandled();
            if (message instanceof Integer) ToastUtils.show(this, getString((Integer) message));
        });

        // After a recreation the fragment manager restores the old fragment, and replacing it
        // again would restart the list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.playlist_content, RecommendedVideosFragment.newInstance(playlist.getPlaylist_id()))
                    .commit();
        }
        initTopBanner(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist;
    }
}
