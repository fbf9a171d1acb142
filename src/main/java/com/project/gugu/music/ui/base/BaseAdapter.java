package com.project.gugu.music.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the list adapters that show a list they share with their screen (the screen changes it
 * and calls the notify methods). Subclasses make their rows in onCreateItemHolder; the base makes
 * each row report taps and long presses to the OnItemClickListener with the row's item.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(ViewGroup parent, View itemView, T item, int position);

        /** true when the long press was used. */
        boolean onItemLongClick(ViewGroup parent, View itemView, T item, int position);
    }

    protected final Context mContext;
    protected final List<T> mData;
    protected final RecyclerView mRecyclerView;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseAdapter(Context context, List<T> data, RecyclerView recyclerView) {
        mContext = context;
        mData = data;
        mRecyclerView = recyclerView;
    }

    /** null stops the reports. */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType);

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = onCreateItemHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position >= 0 && position < mData.size()) {
                mOnItemClickListener.onItemClick(mRecyclerView, v, mData.get(position), position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            return mOnItemClickListener != null && position >= 0 && position < mData.size()
                    && mOnItemClickListener.onItemLongClick(mRecyclerView, v, mData.get(position), position);
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
