/*
 * One page of the MZBanner carousel: createView inflates the page and keeps its image and title
 * views, and onBind fills them from a SlideShowVO, loading the picture through Glide. onBind uses
 * the views that createView stored, so it must run after it on the same instance.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * One page of the discovery carousel: the slide's picture with its title over it.
 */
public class CarouselBannerAdapter implements MZViewHolder<OtherPlaylistModel.SlideShowVO> {
    private ImageView mImageView;
    private TextView mTitle;

    @Override
    public View createView(Context context) {
        // Inflated without a parent, so the root's layout parameters are not applied; the banner
        // places the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_carousel_banner, null);
        mImageView = view.findViewById(R.id.banner_image);
        mTitle = view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void onBind(Context context, int position, OtherPlaylistModel.SlideShowVO data) {
        mTitle.setText(data.getTitle());
        Glide.with(context).load(data.getImgUrl())
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into(mImageView);
    }
}
