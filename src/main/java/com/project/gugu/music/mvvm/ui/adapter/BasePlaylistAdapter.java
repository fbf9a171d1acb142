/*
 * Renders a mixed list of MusicEntity songs and YYNativeAd ads held in the base adapter's mItems.
 * Each row's view type comes from its class and, for songs, from the song's type. Song holders
 * wire the row tap, "more" and download buttons to the base notify methods, which report the
 * adapter position at click time; ad holders only receive their ad through data binding. Binding a
 * song sets its texts, loads the cover through a Glide manager tied to the owner's lifecycle, and
 * shows the "more" button or, for free audio, a download button whose icon and enabled state
 * follow the download state.
 */
package com.project.gugu.music.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.project.gugu.music.R;
import com.project.gugu.music.databinding.AdItemNormalListLayoutBinding;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.YYNativeAd;
import com.project.gugu.music.utils.YYConstants;

/**
 * Song rows (cover, title, channel, a "more" button and, for free audio, a download button that
 * shows the Aria download state) and native ad rows. The view type is the song's music type; free
 * audio (3) and ads (4) get no swipe menu (VMBaseListFragment), so free audio has no "more".
 */
public class BasePlaylistAdapter extends BaseListAdapter {

    /**
     * Used for any row that is not a MusicEntity.
     */
    private static final int TYPE_AD = 4;
    // Aria task states
    private static final int STATE_COMPLETE = 1;
    /**
     * These four states all show as "downloading" in bindDownloadState.
     */
    private static final int STATE_WAIT = 3;
    private static final int STATE_RUNNING = 4;
    private static final int STATE_PRE = 5;
    private static final int STATE_POST_PRE = 6;

    /**
     * Used for inflating rows and for reading content-description strings.
     */
    private final Context mContext;
    /** Image loads follow the lifecycle of the screen that owns the list. */
    private final RequestManager mGlide;
    private boolean mShowMore = true;

    /**
     * The Glide scope is picked from the owner: a Fragment first, then a FragmentActivity,
     * otherwise the plain context.
     */
    public BasePlaylistAdapter(Context context, LifecycleOwner owner) {
        mContext = context;
        if (owner instanceof Fragment) {
            mGlide = Glide.with((Fragment) owner);
        } else if (owner instanceof FragmentActivity) {
            mGlide = Glide.with((FragmentActivity) owner);
        } else {
            mGlide = Glide.with(context);
        }
    }

    /** false hides every row's "more" button. */
    public void setShowMore(boolean showMore) {
        mShowMore = showMore;
        // A full rebind is needed because the button's visibility is only applied in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mItems.get(position);
        // A song reports its music type, for example 3 for free audio; every other row reports 4.
        return item instanceof MusicEntity ? ((MusicEntity) item).getType() : TYPE_AD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_AD) {
            // Ad holders get no click listeners, so taps on ads are never reported.
            return new AdHolder(AdItemNormalListLayoutBinding.inflate(inflater, parent, false));
        }
        SongHolder holder = new SongHolder(inflater.inflate(R.layout.item_playlist_song, parent, false));
        // Each listener is set once per holder and reads the position when clicked, so a recycled
        // holder reports the row it currently shows.
        holder.itemView.setOnClickListener(v -> notifyItemClicked(holder));
        holder.ivMore.setOnClickListener(v -> notifyMoreMenuClicked(holder));
        holder.ivDownload.setOnClickListener(v -> notifyDownloadClicked(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object item = mItems.get(position);
        // The holder class, not the item, picks the branch, so this relies on getItemViewType
        // giving ads type 4.
        if (viewHolder instanceof AdHolder) {
            ((AdHolder) viewHolder).binding.setNativeAd(((YYNativeAd) item).getAdMobNativeAd());
            return;
        }
        SongHolder holder = (SongHolder) viewHolder;
        MusicEntity entity = (MusicEntity) item;
        holder.tvTitle.setText(entity.getTitle());
        holder.tvChannelTitle.setText(entity.getChannelTitle());
        // The placeholder covers a recycled holder's old image while the new cover loads, and also
        // stays if the load fails.
        mGlide.load(entity.getThumbnailURL())
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into(holder.ivCover);
        boolean hasMenu = entity.getType() != YYConstants.MUSIC_TYPE_FREEAUDIO;
        // Free audio never shows "more", even when mShowMore is true.
        holder.ivMore.setVisibility(mShowMore && hasMenu ? View.VISIBLE : View.GONE);
        bindDownloadState(holder.ivDownload, entity);
    }

    private void bindDownloadState(ImageView button, MusicEntity entity) {
        // Visibility is set on every bind because recycled holders keep the previous row's state.
        if (entity.getType() != YYConstants.MUSIC_TYPE_FREEAUDIO) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        switch (entity.getDownloadState()) {
            case STATE_COMPLETE:
                button.setImageResource(R.drawable.uibase_download_done);
                button.setContentDescription(mContext.getString(R.string.uibase_downloaded));
                // Disabled so a finished download offers no further action.
                button.setEnabled(false);
                break;
            case STATE_WAIT:
            case STATE_RUNNING:
            case STATE_PRE:
            case STATE_POST_PRE:
                button.setImageResource(R.drawable.uibase_download_running);
                button.setContentDescription(mContext.getString(R.string.uibase_downloading));
                button.setEnabled(false);
                break;
            // Any other state value gives an enabled download button.
            default:
                button.setImageResource(R.drawable.uibase_download);
                button.setContentDescription(mContext.getString(R.string.uibase_download));
                button.setEnabled(true);
                break;
        }
    }

    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView ivCover;
        final TextView tvTitle;
        final TextView tvChannelTitle;
        final ImageView ivDownload;
        final ImageView ivMore;

        SongHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvChannelTitle = itemView.findViewById(R.id.tv_channel_title);
            ivDownload = itemView.findViewById(R.id.iv_download);
            ivMore = itemView.findViewById(R.id.iv_more);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final AdItemNormalListLayoutBinding binding;

        AdHolder(AdItemNormalListLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
