/*
 * Adapter for the player window's queue: BaseAdapter holds the MusicEntity list and the context,
 * this class builds each row and colours the title of the row set by setCurrentPosition. The swipe
 * menu comes from getSwipeMenuCreator, which the caller attaches to the list; the caller must also
 * refresh the list after changing the playing row, since the colour is applied only while a row
 * binds.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

/**
 * The play queue in the player window: title and channel of each item, the playing one in the
 * accent colour. The window owns the list and its swipe menu (add, then delete and download when
 * asked for).
 */
public class CurrentPlaylistAdapter extends BaseAdapter<MusicEntity> {

    /**
     * -1 matches no row, so no title is highlighted until a position is set.
     */
    private int mCurrentPosition = -1;

    public CurrentPlaylistAdapter(Context context, List<MusicEntity> data, SwipeMenuRecyclerView recyclerView) {
        super(context, data, recyclerView);
    }

    /** The row of the playing item; the caller refreshes the list. */
    public void setCurrentPosition(int position) {
        // Only stores the row; nothing is redrawn until the list is refreshed.
        mCurrentPosition = position;
    }

    /**
     * Right-side items in the order add, delete, download, so with showDelete false the download
     * item is at position 1.
     */
    public SwipeMenuCreator getSwipeMenuCreator(boolean showDelete, boolean showDownload) {
        // The flags are fixed when the creator is made; changing the menu needs a new creator.
        // With both true the items sit at 0 add, 1 delete, 2 download.
        return (leftMenu, rightMenu, viewType) -> {
            // Every item gets the same width, read from the x180 dimension.
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.x180);
            // 添加
            rightMenu.addMenuItem(menuItem(R.drawable.btn_add_to_list, R.string.menu_add, width));
            if (showDelete) {
                // 删除
                rightMenu.addMenuItem(menuItem(R.drawable.player_close_target, R.string.menu_delete, width));
            }
            if (showDownload) {
                // 下载
                rightMenu.addMenuItem(menuItem(R.drawable.uibase_download, R.string.menu_download, width));
            }
        };
    }

    private SwipeMenuItem menuItem(int imageId, int textId, int width) {
        SwipeMenuItem item = new SwipeMenuItem(mContext)
                .setImage(imageId)
                .setText(mContext.getString(textId))
                .setTextColor(Color.GRAY)
                .setTextSize(10)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Tints the icon gray to match the gray label.
        item.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        return item;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_current_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        MusicEntity item = mData.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvChannelTitle.setText(item.getChannelTitle());
        // Both branches set a colour, so a recycled row that was highlighted before turns white
        // again.
        holder.tvTitle.setTextColor(position == mCurrentPosition
                ? ContextCompat.getColor(mContext, R.color.colorAccent)
                : ContextCompat.getColor(mContext, R.color.white));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvChannelTitle;

        Holder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvChannelTitle = itemView.findViewById(R.id.tv_channel_title);
        }
    }
}
