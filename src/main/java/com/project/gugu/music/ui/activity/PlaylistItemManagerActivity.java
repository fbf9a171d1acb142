/*
 * Edits one playlist through PlaylistEditViewModel, which holds the songs, the selection and the
 * order to save. The adapter keeps its own copy of the items, refreshed from getItems, and a drag
 * moves the same positions in both the view model and the copy so they stay in step. Selection
 * state lives only in the view model; rows read it while binding, so changes to it need a rebind.
 * Delete and save report back through one-shot events that either toast or close the screen.
 */
package com.project.gugu.music.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.PlaylistEditViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.ToastUtils;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts a playlist (drag a row by its handle) and edits it in bulk: select songs, then remove
 * them or add them to another playlist. "Done" stores the order.
 */
public class PlaylistItemManagerActivity extends BaseAdActivity {

    private PlaylistEditViewModel mViewModel;
    /**
     * Created with the activity so it exists before the RecyclerView and the observers use it.
     */
    private final ItemAdapter mAdapter = new ItemAdapter();
    /**
     * Drags start only from a row's handle through this helper, see the touch listener in
     * onCreateViewHolder.
     */
    private ItemTouchHelper mTouchHelper;
    private TextView tvSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaylistEntity playlist = getIntent().getParcelableExtra(YYConstants.EXTRA_PLAYLIST_INFO);
        setActivityTitle(R.string.manage_playlist);
        mViewModel = ViewModelFactory.obtainViewModel(this, PlaylistEditViewModel.class);
        mViewModel.setPlaylist(playlist);

        RecyclerView recyclerView = findViewById(R.id.rv_manage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        // Up and down drags, no swipe directions, so onSwiped is never reached.
        mTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                // Both positions are read before the adapter moves, so the view model and the
                // adapter apply the same move; the adapter is notified last, once the data is in
                // place.
                mViewModel.move(from.getAdapterPosition(), to.getAdapterPosition());
                mAdapter.move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Off so a long press on a row does not start a drag; the handle's touch listener
                // starts it instead.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        mTouchHelper.attachToRecyclerView(recyclerView);

        tvSelectAll = findViewById(R.id.tv_select_all);
        tvSelectAll.setOnClickListener(v -> {
            mViewModel.toggleSelectAll();
            // Select all changes every row's checked state in the view model, and the rows only
            // read it while binding, hence the full refresh.
            mAdapter.notifyDataSetChanged();
        });
        findViewById(R.id.tv_delete).setOnClickListener(v -> mViewModel.deleteSelected());
        findViewById(R.id.tv_add_to).setOnClickListener(v -> {
            ArrayList<MusicEntity> selected = mViewModel.getSelectedItems();
            // With nothing selected the dialog is not shown.
            if (!selected.isEmpty()) {
                PlaylistAppendDialog.fromStreams(selected).show(getSupportFragmentManager(), TAG);
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(v -> mViewModel.saveOrder());

        mViewModel.getItems().observe(this, mAdapter::setItems);
        mViewModel.getSelectedCount().observe(this, count ->
                tvSelectAll.setText(getString(R.string.select_all_count, count)));
        mViewModel.getFinishEvent().observe(this, event -> {
            // Any non-null content closes the screen, once per event.
            if (event.getContentIfNotHandled() != null) finish();
        });
        mViewModel.getToastMessage().observe(this, event -> {
            Object message = event.getContentIfNotHandled();
            if (message instanceof Integer) ToastUtils.show(this, getString((Integer) message));
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_manager;
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private final List<MusicEntity> mItems = new ArrayList<>();

        /**
         * Copies the items into the adapter's own list; a null list leaves it empty.
         */
        void setItems(List<MusicEntity> items) {
            mItems.clear();
            if (items != null) mItems.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_manage, parent, false));
            holder.itemView.setOnClickListener(v -> {
                // The tap is ignored while the row has no position, such as during a removal
                // animation.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Toggles the selection in the view model, then rebinds just this row so its
                // checkbox reads the new state.
                mViewModel.toggleSelected(mItems.get(position));
                notifyItemChanged(position);
            });
            holder.drag.setOnTouchListener((v, event) -> {
                // Returning false leaves the touch for other handlers; only ACTION_DOWN starts the
                // drag, once per press.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mTouchHelper.startDrag(holder);
                return false;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            MusicEntity item = mItems.get(position);
            holder.title.setText(item.getTitle());
            holder.artist.setText(item.getChannelTitle());
            holder.check.setChecked(mViewModel.isSelected(item));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        void move(int from, int to) {
            // Removing first shifts the later items, so `to` indexes the shortened list: moving
            // from 1 to 3 in [a, b, c, d] gives [a, c, d] and then [a, c, d, b].
            mItems.add(to, mItems.remove(from));
            notifyItemMoved(from, to);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView title;
        final TextView artist;
        final View drag;

        ItemHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.cb_select);
            title = itemView.findViewById(R.id.tv_title);
            artist = itemView.findViewById(R.id.tv_artist);
            drag = itemView.findViewById(R.id.iv_drag);
        }
    }
}
