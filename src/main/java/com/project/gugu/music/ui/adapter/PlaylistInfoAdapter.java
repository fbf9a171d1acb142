/*
 * Binds backend playlist headers into rows through BaseQuickAdapter: the cover is loaded with
 * Glide, and the title and song count are set as text. A tap wraps the header in a PlaylistEntity
 * and opens it as a remote playlist. LoadMoreModule lets the owner page in further headers.
 */
package com.project.gugu.music.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.utils.NavigationHelper;

/**
 * Rows of backend playlist headers (charts, a genre's playlists); a tap opens the playlist.
 */
public class PlaylistInfoAdapter extends BaseQuickAdapter<YYPlaylistInfo, BaseViewHolder> implements LoadMoreModule {

    public PlaylistInfoAdapter() {
        super(R.layout.item_playlist_info);
        setOnItemClickListener((adapter, view, position) -> {
            YYPlaylistInfo info = getItem(position);
            // A tap whose position yields no header is ignored.
            if (info != null) {
                NavigationHelper.openRemotePlaylist(getContext(), new PlaylistEntity(info));
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder holder, YYPlaylistInfo item) {
        // The same placeholder is used while loading and on failure, so a row with a missing or
        // broken cover URL still shows an image.
        Glide.with(getContext())
                .load(item.getCoverUrl())
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into(holder.<ImageView>getView(R.id.iv_cover));
        holder.setText(R.id.tv_title, item.getName());
        // The song count is the format argument of playlist_song_count.
        holder.setText(R.id.tv_count, getContext().getString(R.string.playlist_song_count, item.getSongNum()));
    }
}
