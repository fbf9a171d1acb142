/*
 * Lists the user's playlists from PlaylistAppendViewModel. Tapping one asks the view model to
 * append the dialog's songs to that playlist. The new-playlist row instead opens
 * PlaylistCreationDialog with the same songs and dismisses this dialog. The songs are stored
 * through setInfo by the factory methods and read back with getStreams; mViewModel and
 * isFromWindow come from the PlaylistDialog base.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.app.App;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistAppendViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds songs to one of the user's playlists, or to a new one (PlaylistCreationDialog seeded with
 * them: online when signed in, else local).
 */
public class PlaylistAppendDialog extends PlaylistDialog<PlaylistAppendViewModel> {

    /**
     * Created with the dialog and attached to the recycler view in onCreateView, then filled by
     * the observer in onViewCreated.
     */
    private final PlaylistsAdapter mAdapter = new PlaylistsAdapter();

    public static PlaylistAppendDialog fromStream(MusicEntity stream) {
        // Wraps one song in a list and goes through fromStreams.
        return fromStreams(Collections.singletonList(stream));
    }

    public static PlaylistAppendDialog fromStreams(List<MusicEntity> streams) {
        PlaylistAppendDialog dialog = new PlaylistAppendDialog();
        // Copied into a new ArrayList, so later changes to the caller's list do not reach the
        // dialog.
        dialog.setInfo(new ArrayList<>(streams));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_playlist_append, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        view.findViewById(R.id.tv_new_playlist).setOnClickListener(v -> {
            // The playlist type is chosen when the row is tapped: online if a user is signed in at
            // that moment, otherwise local.
            String type = App.getApp().getCurrentUser() != null ? YYConstants.PLAYLIST_TYPE_ONLINE : YYConstants.PLAYLIST_TYPE_LOCAL;
            // The creation dialog is shown on the parent's fragment manager before this dialog
            // dismisses itself.
            PlaylistCreationDialog.newInstance(getStreams(), type, isFromWindow)
                    .show(getParentFragmentManager(), "create");
            dismiss();
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle drops the observer when the view is destroyed, so a
        // recreated view does not add a second one.
        mViewModel.getPlaylists().observe(getViewLifecycleOwner(), mAdapter::setPlaylists);
    }

    @Override
    public PlaylistAppendViewModel obtainViewModel() {
        ViewModelFactory factory = ViewModelFactory.getInstance(requireActivity().getApplication());
        // Scoped to this dialog, so each dialog instance gets its own view model.
        return ViewModelProviders.of(this, factory).get(PlaylistAppendViewModel.class);
    }

    private class PlaylistsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A copy of the posted list, refilled on every update.
         */
        private final List<PlaylistEntity> mPlaylists = new ArrayList<>();

        void setPlaylists(List<PlaylistEntity> playlists) {
            mPlaylists.clear();
            if (playlists != null) mPlaylists.addAll(playlists);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist_text, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            // The position is read at click time so the right playlist is used after rows shift.
            row.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Appending does not dismiss the dialog from here.
                    mViewModel.appendToPlaylist(mPlaylists.get(position), getStreams());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PlaylistEntity playlist = mPlaylists.get(position);
            // The favorites playlist is stored under a fixed title and shown with its localized
            // name instead.
            String title = YYConstants.PLAYLIST_MY_FAVORITE.equals(playlist.getTitle())
                    ? getString(R.string.my_favorites) : playlist.getTitle();
            ((TextView) holder.itemView).setText(getString(R.string.playlist_title_count,
                    title, playlist.getStream_count()));
        }

        @Override
        public int getItemCount() {
            return mPlaylists.size();
        }
    }
}
