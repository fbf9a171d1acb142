/*
 * Shows download task entities from the list it shares with BaseAdapter. Each row has a name, a
 * percent bar, a percent-and-size text and a state label. Progress and state callbacks both go
 * through update, which finds the row whose key equals the new entity's key, puts the entity in
 * its place and rebinds only that row. Taps and long presses are handled by the base class.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.common.AbsNormalEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.project.gugu.music.R;
import com.project.gugu.music.ui.base.BaseAdapter;

import java.util.List;

/**
 * Rows of the unfinished download tasks: file name, progress, size and state. The screen keeps the
 * list; updateState and setProgress put a task's newer entity in place of the row with its key.
 */
public class DownloadingAdapter extends BaseAdapter<AbsEntity> {

    public DownloadingAdapter(Context context, List<AbsEntity> data, RecyclerView recyclerView) {
        super(context, data, recyclerView);
    }

    public void updateState(AbsEntity entity) {
        update(entity);
    }

    public void setProgress(AbsEntity entity) {
        update(entity);
    }

    /**
     * A linear scan by key that stops at the first match. A null entity, or one whose key is not
     * in the list, is ignored; no row is added for it.
     */
    private void update(AbsEntity entity) {
        if (entity == null) return;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getKey().equals(entity.getKey())) {
                // The whole object is replaced rather than copied field by field. Binding reads
                // everything from the list entry, so the new percent and state show after
                // notifyItemChanged.
                mData.set(i, entity);
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_downloading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        AbsEntity entity = mData.get(position);
        // Only an AbsNormalEntity has a file name; any other entity shows its key instead.
        holder.tvName.setText(entity instanceof AbsNormalEntity
                ? ((AbsNormalEntity) entity).getFileName() : entity.getKey());
        holder.progressBar.setProgress(entity.getPercent());
        // downloading_progress gets the percent and the converted size text as its two format
        // arguments.
        holder.tvProgress.setText(mContext.getString(R.string.downloading_progress,
                entity.getPercent(), entity.getConvertFileSize()));
        holder.tvState.setText(stateText(entity.getState()));
    }

    /** Aria's task states: 4 running, 3 wait, 5/6 preparing, 2 stopped, 0 failed. */
    private int stateText(int state) {
        // Returns a string resource id, which setText(int) resolves. Waiting and both preparing
        // states read as waiting, and any state value not listed here reads as stopped.
        switch (state) {
            case IEntity.STATE_RUNNING:
                return R.string.download_state_running;
            case IEntity.STATE_WAIT:
            case IEntity.STATE_PRE:
            case IEntity.STATE_POST_PRE:
                return R.string.download_state_waiting;
            case IEntity.STATE_FAIL:
                return R.string.download_state_failed;
            default:
                return R.string.download_state_stopped;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ProgressBar progressBar;
        final TextView tvProgress;
        final TextView tvState;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            progressBar = itemView.findViewById(R.id.progress_bar);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvState = itemView.findViewById(R.id.tv_state);
        }
    }
}
