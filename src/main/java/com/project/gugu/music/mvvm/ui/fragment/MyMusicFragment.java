/*
 * Builds the first tab from a view model obtained through MainActivity. Its playlist list fills an
 * inner adapter, while the favourite, history and downloaded playlists are only cached in fields
 * for the entry clicks. onClick routes those entries by view id. Each playlist row opens either a
 * remote page or a user-created page, and carries a popup menu for rename and delete. Views are
 * bound with ButterKnife in onCreateView and released, along with the banner, in onDestroyView;
 * the adapter is a field, so it survives view recreation.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistCreationDialog;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.activity.MainActivity;
import com.project.gugu.music.ui.dialog.ImportPlaylistDialog;
import com.project.gugu.music.ui.dialog.LocalOrOnlineDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.ToastUtils;
import com.project.gugu.music.utils.YYConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 1 of the main screen: entries to local music, downloads, favourites and history, the user's
 * playlists, and "add collection" (a new local or online playlist, or an import from the video
 * site).
 */
public class MyMusicFragment extends Fragment {

    /**
     * Receives the banner that loadAd builds.
     */
    ViewGroup adContainer;

    private Unbinder unbinder;
    private MyMusicViewModel mViewModel;
    /**
     * Created with the fragment and reused across views; it keeps its own copy of the last list it
     * was given.
     */
    private final PlaylistAdapter mAdapter = new PlaylistAdapter();
    /**
     * These three hold the last value of each of the view model's playlist streams and stay null
     * until that stream first emits; onClick reads them.
     */
    private PlaylistEntity mFavoritePlaylist;
    private PlaylistEntity mHistoryPlaylist;
    private PlaylistEntity mDownloadedPlaylist;
    /**
     * Non-null only while a banner has been created for the current view.
     */
    private AdView mAdView;

    public static MyMusicFragment newInstance() {
        return new MyMusicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_music, container, false);
        unbinder = ButterKnife.bind(this, view);
        RecyclerView recyclerView = view.findViewById(R.id.rv_playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off, so the list does not take part in nested scroll dispatch
        // with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtained for the hosting activity, not for this view, so the observers below are
        // re-attached each time the view is created.
        mViewModel = MainActivity.obtainViewModel(requireActivity());
        mViewModel.getPlaylists().observe(getViewLifecycleOwner(), mAdapter::setPlaylists);
        mViewModel.getFavoritePlaylist().observe(getViewLifecycleOwner(), p -> mFavoritePlaylist = p);
        mViewModel.getHistoryPlaylist().observe(getViewLifecycleOwner(), p -> mHistoryPlaylist = p);
        mViewModel.getDownloadedPlaylist().observe(getViewLifecycleOwner(), p -> mDownloadedPlaylist = p);
        mViewModel.getToastMessage().observe(getViewLifecycleOwner(), event -> {
            Object message = event.getContentIfNotHandled();
            // Only resource-id messages are shown on this screen; messages of other types are
            // dropped.
            if (message instanceof Integer) {
                ToastUtils.show(getContext(), getString((Integer) message));
            }
        });
        loadAd();
    }

    /** A banner in the rectangle slot when ads are on; the slot stays empty otherwise. */
    private void loadAd() {
        if (!AdHelper.getInstance().isAdEnable() || !AdHelper.shouldShowAd()) return;
        // The ad view is built in code with the banner size and the default unit from the app
        // config, and it is added to the container before the request is made.
        mAdView = new AdView(requireContext());
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AppConfig.getBannerAd().getUnit_default());
        adContainer.addView(mAdView);
        mAdView.loadAd(AdHelper.getAdRequest());
    }

    public void onClick(View view) {
        // Dispatches taps by view id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.rl_local:
                NavigationHelper.openLocalMusic(getContext(), null);
                break;
            case R.id.rl_download:
                // Passes the cached downloaded playlist, which is null if the view model has not
                // emitted one yet.
                NavigationHelper.openDownloadPlaylist(getContext(), mDownloadedPlaylist);
                break;
            case R.id.favorite_layout:
                if (mFavoritePlaylist == null) {
                    ToastUtils.show(getContext(), getString(R.string.playlist_empty_yet));
                }
                NavigationHelper.openMyFavoritePlaylist(getContext(), mFavoritePlaylist);
                break;
            case R.id.history_layout:
                if (mHistoryPlaylist == null) {
                    ToastUtils.show(getContext(), getString(R.string.playlist_empty_yet));
                }
                NavigationHelper.openHistoryPlaylist(getContext(), mHistoryPlaylist);
                break;
            case R.id.text_add_collect:
                showAddCollectDialog();
                break;
            default:
                break;
        }
    }

    /** "5" a local playlist, "0" an online one, "1" an import from the video site. */
    private void showAddCollectDialog() {
        LocalOrOnlineDialog dialog = new LocalOrOnlineDialog(requireContext());
        dialog.setOnImportListener(type -> {
            // An import from the video site goes through ImportPlaylistDialog, which hands its
            // result to the view model. Every other type opens the creation dialog as a child
            // fragment tagged "create".
            if (YYConstants.PLAYLIST_TYPE_IMPORT_YT.equals(type)) {
                ImportPlaylistDialog importDialog = new ImportPlaylistDialog(requireContext());
                importDialog.setOnImportListener(mViewModel::importPlaylists);
                importDialog.show();
            } else {
                PlaylistCreationDialog.newInstance(type).show(getChildFragmentManager(), "create");
            }
        });
        dialog.show();
    }

    private void openPlaylist(PlaylistEntity playlist) {
        if (MyMusicViewModel.isCollected(playlist)) {
            NavigationHelper.openRemotePlaylist(getContext(), playlist);
        } else {
            NavigationHelper.openUserCreatedPlaylist(getContext(), playlist);
        }
    }

    private void showPlaylistMenu(View anchor, PlaylistEntity playlist) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        // Only playlists the user made can be renamed; collected ones get delete alone. Item id 1
        // is rename and id 2 is delete.
        if (!MyMusicViewModel.isCollected(playlist)) {
            menu.getMenu().add(0, 1, 0, R.string.menu_rename);
        }
        menu.getMenu().add(0, 2, 1, R.string.menu_delete_playlist);
        menu.setOnMenuItemClickListener(item -> {
            // Any id other than 1 deletes, and here that can only be item 2; returning true marks
            // the click as consumed.
            if (item.getItemId() == 1) {
                // Rename reuses the creation dialog, given the existing playlist.
                PlaylistCreationDialog.newInstance(playlist).show(getChildFragmentManager(), "rename");
            } else {
                mViewModel.deletePlaylist(playlist);
            }
            return true;
        });
        menu.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad view is destroyed and both fields are cleared, so a recreated view builds its
        // banner and binds its views afresh.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistHolder> {
        private final List<PlaylistEntity> mPlaylists = new ArrayList<>();

        /**
         * Copies into the adapter's own list, and a null input clears it; every change redraws all
         * rows.
         */
        void setPlaylists(List<PlaylistEntity> playlists) {
            mPlaylists.clear();
            if (playlists != null) mPlaylists.addAll(playlists);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlaylistHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_my_playlist, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
            PlaylistEntity playlist = mPlaylists.get(position);
            holder.title.setText(playlist.getTitle());
            holder.count.setText(getString(R.string.playlist_song_count, playlist.getStream_count()));
            // The placeholder shows both while the cover loads and when the load fails.
            Glide.with(holder.itemView.getContext()).load(playlist.getThumbnailURL())
                    .placeholder(R.drawable.uibase_image_placeholder)
                    .error(R.drawable.uibase_image_placeholder).into(holder.cover);
            // The listeners capture this bind's playlist, so a recycled holder always acts on the
            // row it now shows.
            holder.itemView.setOnClickListener(v -> openPlaylist(playlist));
            holder.more.setOnClickListener(v -> showPlaylistMenu(v, playlist));
        }

        @Override
        public int getItemCount() {
            return mPlaylists.size();
        }
    }

    /**
     * Looks up its four views once, so binding only has to set them.
     */
    private static class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView count;
        final View more;

        PlaylistHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            count = itemView.findViewById(R.id.tv_count);
            more = itemView.findViewById(R.id.iv_more);
        }
    }
}
