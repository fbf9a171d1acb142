/*
 * Adapter over the list DiscoveryViewModel.getDataSet returns, read live on each call and never
 * copied. A row's type comes from the class of its item: a List is the horizontal genre row,
 * artists, tracks and playlists each have their own row, and a bare Object is a marker whose
 * meaning sectionOf works out by counting the markers before it. Section headers take their title
 * and their "more" target from two parallel arrays, and tapping a track plays every track in the
 * grid as one queue.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.viewmodel.DiscoveryViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.Genre;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery grid over DiscoveryViewModel.getDataSet(): bare Object markers stand for the
 * section titles (genres, artists, free tracks, playlists) and, when no track came, for the three
 * empty track rows; then the genres (one horizontal row), the artists, the tracks and the playlists.
 */
public class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryAdapter.Holder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GENRES = 1;
    private static final int TYPE_ARTIST = 2;
    private static final int TYPE_TRACK = 3;
    private static final int TYPE_PLAYLIST = 4;
    /**
     * The empty-track type has a separate id but reuses the track row layout.
     */
    private static final int TYPE_TRACK_EMPTY = 5;

    /** Section titles in the order of their markers; the "more" target is a CommonActivity type. */
    private static final int[] TITLES = {R.string.discovery_genres, R.string.discovery_artists,
            R.string.discovery_free_tracks, R.string.discovery_playlists};
    /**
     * Parallel to TITLES; 0 hides the header's "more" link, other values become the CommonActivity
     * fragmentType extra.
     */
    private static final int[] MORE_TYPES = {3, 0, 2, 0};

    private final Context mContext;
    private final DiscoveryViewModel mViewModel;

    public DiscoveryAdapter(Context context, DiscoveryViewModel viewModel) {
        mContext = context;
        mViewModel = viewModel;
    }

    /**
     * The view model's list is used as is, so it must not change without the adapter being
     * notified.
     */
    private List<Object> items() {
        return mViewModel.getDataSet();
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items().get(position);
        if (item instanceof List) return TYPE_GENRES;
        if (item instanceof SingerModel.ArtistsBean) return TYPE_ARTIST;
        if (item instanceof MusicEntity) return TYPE_TRACK;
        if (item instanceof YYPlaylistInfo) return TYPE_PLAYLIST;
        // Only bare markers reach this line, since every other item class returned above.
        return sectionOf(position) < 0 ? TYPE_TRACK_EMPTY : TYPE_HEADER;
    }

    /** Index in TITLES of the marker at position, or -1 for an empty-track marker. */
    private int sectionOf(int position) {
        // Scans the whole list on each call, so binding a header or marker costs one pass over all
        // items.
        List<Object> items = items();
        boolean hasTracks = false;
        for (Object o : items) {
            if (o instanceof MusicEntity) { hasTracks = true; break; }
        }
        int marker = 0;
        for (int i = 0; i < position; i++) {
            // An exact class test, so only plain Object markers count, no subclass of any model.
            if (items.get(i).getClass() == Object.class) marker++;
        }
        // A marker's count is its own index among the markers: the first three are the genres,
        // artists and tracks titles.
        if (marker < 3) return marker;
        if (hasTracks) return 3;
        // The three markers after the tracks title stand for the missing tracks.
        return marker < 6 ? -1 : 3;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_GENRES: {
                // The genre row is a nested horizontal list built in code, with no layout file.
                RecyclerView row = new RecyclerView(mContext);
                row.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                return new Holder(row);
            }
            case TYPE_ARTIST:
            case TYPE_PLAYLIST:
                return new Holder(inflater.inflate(R.layout.item_discovery_cover, parent, false));
            case TYPE_TRACK:
            case TYPE_TRACK_EMPTY:
                return new Holder(inflater.inflate(R.layout.item_discovery_track, parent, false));
            default:
                return new Holder(inflater.inflate(R.layout.item_discovery_header, parent, false));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = items().get(position);
        switch (getItemViewType(position)) {
            case TYPE_GENRES:
                ((RecyclerView) holder.itemView).setAdapter(new GenreAdapter(new ArrayList<>((List<Genre>) item)));
                break;
            case TYPE_ARTIST: {
                SingerModel.ArtistsBean artist = (SingerModel.ArtistsBean) item;
                holder.title.setText(artist.getName());
                loadCover(artist.getCover(), holder.cover);
                holder.itemView.setOnClickListener(v ->
                        NavigationHelper.openArtistPage(mContext, artist.getName(), artist.getPid()));
                break;
            }
            case TYPE_TRACK: {
                MusicEntity track = (MusicEntity) item;
                holder.title.setText(track.getTitle());
                holder.subtitle.setText(track.getChannelTitle());
                loadCover(track.getThumbnailURL(), holder.cover);
                holder.itemView.setOnClickListener(v -> playTrack(track));
                break;
            }
            case TYPE_TRACK_EMPTY:
                holder.title.setText(R.string.discovery_track_empty);
                holder.subtitle.setText(null);
                holder.cover.setImageResource(R.drawable.uibase_image_placeholder);
                holder.itemView.setOnClickListener(null);
                break;
            case TYPE_PLAYLIST: {
                YYPlaylistInfo playlist = (YYPlaylistInfo) item;
                holder.title.setText(playlist.getName());
                loadCover(playlist.getCoverUrl(), holder.cover);
                holder.itemView.setOnClickListener(v ->
                        NavigationHelper.openRemotePlaylist(mContext, new PlaylistEntity(playlist)));
                break;
            }
            default: {
                // Only headers land here, so the section is never -1 and indexes TITLES safely.
                int section = sectionOf(position);
                holder.title.setText(TITLES[section]);
                int moreType = MORE_TYPES[section];
                holder.more.setVisibility(moreType == 0 ? View.GONE : View.VISIBLE);
                holder.more.setOnClickListener(v -> {
                    Intent intent = new Intent(mContext, CommonActivity.class);
                    // Stays on the header even when hidden, but a hidden view takes no taps.
                    intent.putExtra("fragmentType", moreType);
                    mContext.startActivity(intent);
                });
            }
        }
    }

    /** Plays the free tracks of the grid as one queue, starting at the tapped one. */
    private void playTrack(MusicEntity track) {
        ArrayList<MusicEntity> queue = new ArrayList<>();
        for (Object o : items()) {
            if (o instanceof MusicEntity) queue.add((MusicEntity) o);
        }
        // The queue holds every track in grid order; indexOf finds the tapped one by equals, so
        // the tapped track is the start of playback.
        NavigationHelper.playAudios(mContext, queue, queue.indexOf(track), "freeMp3");
    }

    private void loadCover(String url, ImageView into) {
        Glide.with(mContext).load(url)
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into(into);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        /**
         * Each layout holds only some of these views; the rest stay null, and each view type reads
         * only its own.
         */
        final TextView more;
        final ImageView cover;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            more = itemView.findViewById(R.id.tv_more);
            cover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
