package com.project.gugu.music.mvvm.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters over a view model's rows (List<Object>), reporting row taps and row
 * buttons to one OnItemActionListener by adapter position.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemActionListener {
        void onItemClicked(BaseListAdapter adapter, int position);

        void onDownloadClicked(int position);

        void onMoreMenuClicked(int position);
    }

    protected final List<Object> mItems = new ArrayList<>();
    protected OnItemActionListener mOnItemActionListener;

    /** null stops the reports. */
    public void setOnItemActionListener(OnItemActionListener listener) {
        mOnItemActionListener = listener;
    }

    /**
     * Shows these rows. They are copied: the view model may change its list in place before it
     * posts it again.
     */
    public void setItems(List<Object> items) {
        mItems.clear();
        if (items != null) mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected void notifyItemClicked(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (mOnItemActionListener != null && position != RecyclerView.NO_POSITION) {
            mOnItemActionListener.onItemClicked(this, position);
        }
    }

    protected void notifyDownloadClicked(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (mOnItemActionListener != null && position != RecyclerView.NO_POSITION) {
            mOnItemActionListener.onDownloadClicked(position);
        }
    }

    protected void notifyMoreMenuClicked(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (mOnItemActionListener != null && position != RecyclerView.NO_POSITION) {
            mOnItemActionListener.onMoreMenuClicked(position);
        }
    }
}
