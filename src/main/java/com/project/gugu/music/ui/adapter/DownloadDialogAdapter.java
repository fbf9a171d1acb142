/*
 * Keeps a list of download formats and the index of one chosen row, which shows as a checked radio
 * button. The dialog fills it with clearItems and addItems and reads the choice with
 * getCurrentModel. A tap on a row or on its radio button moves the choice, and only the old and
 * new rows are rebound.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.DownloadInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The download formats of the download dialog, one of which is chosen (the first at the start; a
 * tap chooses another).
 */
public class DownloadDialogAdapter extends RecyclerView.Adapter<DownloadDialogAdapter.Holder> {

    private final Context mContext;
    private final List<DownloadInfoModel> mItems = new ArrayList<>();
    /**
     * An index into mItems, not a key. It starts at 0 so the first item added is chosen without a
     * tap; clearItems resets it to 0, while addItems leaves it where it is.
     */
    private int mSelected = 0;

    public DownloadDialogAdapter(Context context) {
        mContext = context;
    }

    public void clearItems() {
        mItems.clear();
        mSelected = 0;
        notifyDataSetChanged();
    }

    public void addItems(List<DownloadInfoModel> items) {
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** The chosen format, or null when there is none. */
    public DownloadInfoModel getCurrentModel() {
        // The bound check covers an empty list: index 0 is then past the end, so null comes back
        // instead of an exception.
        return mSelected < mItems.size() ? mItems.get(mSelected) : null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_download_format, parent, false));
        // The position is read from the holder when the tap happens, not when the holder is made,
        // because a recycled holder shows different rows over time.
        holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition()));
        holder.rbSelect.setOnClickListener(v -> select(holder.getAdapterPosition()));
        return holder;
    }

    private void select(int position) {
        // NO_POSITION comes for a row that is being removed or not yet laid out. Tapping the row
        // that is already chosen changes nothing.
        if (position == RecyclerView.NO_POSITION || position == mSelected) return;
        int old = mSelected;
        mSelected = position;
        // Both rows are rebound so onBindViewHolder unchecks the old radio button and checks the
        // new one; e.g. with row 0 chosen, a tap on row 2 rebinds rows 0 and 2.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DownloadInfoModel model = mItems.get(position);
        // A null or empty format shows the unknown-format string. Otherwise the format is
        // upper-cased with Locale.ROOT so the text does not follow the device language, e.g. "mp3"
        // becomes "MP3".
        String format = model.getFormat() == null || model.getFormat().isEmpty()
                ? mContext.getString(R.string.download_format_unknown)
                : model.getFormat().toUpperCase(Locale.ROOT);
        holder.tvFormat.setText(format);
        holder.rbSelect.setChecked(position == mSelected);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvFormat;
        final RadioButton rbSelect;

        Holder(View itemView) {
            super(itemView);
            tvFormat = itemView.findViewById(R.id.tv_format);
            rbSelect = itemView.findViewById(R.id.rb_select);
        }
    }
}
