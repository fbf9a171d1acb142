/*
 * Shows one genre's playlists in a list backed by a paging view model. newInstance stores the
 * genre id and name in the arguments, and onViewCreated builds the list and status layout.
 * onLazyLoad creates the view model and hands it those arguments. It then maps the layout and
 * load-more statuses onto the status views and the adapter's load-more module, and wires the
 * adapter's load-more callback to the view model. startLoading then asks the view model to
 * refresh, so it needs onLazyLoad to have run first.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.adapter.PlaylistInfoAdapter;
import com.project.gugu.music.ui.base.BaseStateFragment;

/**
 * A genre's playlists (CommonActivity type 7), page by page; a tap opens the playlist.
 */
public class MorePlaylistsFragment extends BaseStateFragment {

    private MorePlaylistsViewModel mViewModel;
    private PlaylistInfoAdapter mAdapter;

    public static MorePlaylistsFragment newInstance(int genreId, String genre) {
        MorePlaylistsFragment fragment = new MorePlaylistsFragment();
        Bundle args = new Bundle();
        args.putInt("genreId", genreId);
        args.putString("genre", genre);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PlaylistInfoAdapter();
        recyclerView.setAdapter(mAdapter);
        setupStatusLayoutManager(recyclerView);
    }

    @Override
    protected void onLazyLoad() {
        // Scoped to the fragment, while the observers below use the view lifecycle, so they are
        // dropped when the view is destroyed.
        mViewModel = new ViewModelProvider(this).get(MorePlaylistsViewModel.class);
        Bundle args = getArguments();
        // Without arguments the view model keeps its own genre id and title.
        if (args != null) {
            mViewModel.setGenreId(args.getInt("genreId"));
            mViewModel.setTitle(args.getString("genre", ""));
        }
        // getLiveData starts the first page's request.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), playlists -> mAdapter.setNewData(playlists));
        mViewModel.getLayoutStatus().observe(getViewLifecycleOwner(), status -> {
            switch (status) {
                case STATUS_LOADING:
                    showLoadingLayout();
                    break;
                case STATUS_EMPTY:
                    showEmptyLayout();
                    break;
                case STATUS_ERROR:
                    showErrorLayout();
                    break;
                case STATUS_SUCCESS:
                    showSuccessLayout();
                    break;
            }
        });
        // Each load-more state is forwarded to the matching call on the adapter's load-more
        // module.
        mViewModel.getLoadMoreStatus().observe(getViewLifecycleOwner(), status -> {
            switch (status) {
                case Loading:
                    mAdapter.getLoadMoreModule().loadMoreToLoading();
                    break;
                case Complete:
                    mAdapter.getLoadMoreModule().loadMoreComplete();
                    break;
                case Fail:
                    mAdapter.getLoadMoreModule().loadMoreFail();
                    break;
                case End:
                    mAdapter.getLoadMoreModule().loadMoreEnd();
                    break;
            }
        });
        // Set after the observers, so a page requested when the user reaches the end reports its
        // state through them.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(mViewModel::loadMore);
    }

    @Override
    protected void startLoading(boolean animate) {
        super.startLoading(animate);
        mViewModel.refresh();
    }
}
