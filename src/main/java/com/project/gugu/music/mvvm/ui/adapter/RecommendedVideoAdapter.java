/*
 * Binds each MusicEntity to the item_recommended_video layout: a Glide-loaded cover, the title and
 * the channel. Implementing LoadMoreModule gives the adapter the list library's load-more footer.
 */
package com.project.gugu.music.mvvm.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.MusicEntity;

/**
 * Video rows (cover, title, channel) of RecommendedVideosFragment, with a load-more footer.
 */
public class RecommendedVideoAdapter extends BaseQuickAdapter<MusicEntity, BaseViewHolder> implements LoadMoreModule {

    public RecommendedVideoAdapter() {
        super(R.layout.item_recommended_video);
    }

    @Override
    protected void convert(BaseViewHolder holder, MusicEntity item) {
        // The placeholder shows while loading and replaces the cover if the load fails, so a
        // recycled row never keeps its old image.
        Glide.with(getContext())
                .load(item.getThumbnailURL())
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into(holder.<ImageView>getView(R.id.iv_cover));
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_channel_title, item.getChannelTitle());
    }
}
