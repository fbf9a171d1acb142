/*
 * Shows the search results for one query in a list that supports paging and starts playback when a
 * row is tapped. The query travels from the fragment arguments into the view model in
 * onActivityCreated. onSubscribe observes the query and loads items on each value posted to it.
 * The items LiveData feeds the adapter, and a one-shot no-more-data event tells the list whether
 * further pages follow. Reaching the end of the list calls onLoadMore, which asks the view model
 * for more items, and a tap starts playback from the matching entry in the view model's play
 * queue.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SearchResultFMAViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.YYConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class SearchResultFMA extends VMBaseListFragment<SearchResultFMAViewModel>
        implements SwipeMenuRecyclerView.LoadMoreListener {

    private BasePlaylistAdapter mAdapter;

    /**
     * Stores the query under EXTRA_SEARCH_QUERY so that onActivityCreated can pass it to the view
     * model; fragment arguments are kept when the system recreates the fragment.
     */
    public static SearchResultFMA getInstance(String query) {
        SearchResultFMA fragment = new SearchResultFMA();
        Bundle args = new Bundle();
        args.putString(YYConstants.EXTRA_SEARCH_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter receives this fragment as its second argument and hides the more button. Of
        // the three row actions, only a tap does anything: it plays the tapped position.
        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setShowMore(false);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onMoreMenuClicked(int position) {
            }

            @Override
            public void onDownloadClicked(int position) {
            }

            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment created without getInstance has no arguments, so no query is set here and the
        // query observer does not fire from this path.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String query = bundle.getString(YYConstants.EXTRA_SEARCH_QUERY);
            mViewModel.setQuery(query);
        }
    }

    @Override
    public SearchResultFMAViewModel onCreateViewModel() {
        // The view model is obtained for the hosting activity, and load-more is switched on before
        // it is returned to the base class.
        SearchResultFMAViewModel viewModel =
                ViewModelFactory.obtainViewModel(
                        getActivity(), SearchResultFMAViewModel.class);
        viewModel = ViewModelFactory.obtainViewModel(
                getActivity(), SearchResultFMAViewModel.class);
        viewModel.setLoadMoreEnable(true);
        return viewModel;
    }

    /**
     * Lets the host replace the query, which fires the query observer in onSubscribe and reloads
     * the list. If the view model does not exist yet, the call is dropped.
     */
    public void notifyDataSetChanged(String query) {
        if (mViewModel != null) {
            mViewModel.setQuery(query);
        }
    }

    @Override
    public void onSubscribe() {
        Log.d(TAG, "onSubscribe() method called");

        super.onSubscribe();
        // Every value set on the query triggers a full load, including the value that comes from
        // the arguments.
        mViewModel.getQuery().observe(this, query -> {
            mViewModel.loadItems(getActivity());
        });

        mViewModel.getItems().observe(this,
                data -> mAdapter.setItems(data));

        mViewModel.getNoMoreDataEvent().observe(this,
                event -> {
                    // getContentIfNotHandled returns null once the event has been consumed, so a
                    // re-delivered event does not finish load-more a second time.
                    Boolean noMoreData = event.getContentIfNotHandled();
                    if (noMoreData != null) {
                        if (noMoreData) {
                            // The second argument of loadMoreFinish tells the list whether more
                            // pages follow: false ends paging, and true keeps it open.
                            mRecyclerView.loadMoreFinish(false, false);
                        } else {
                            mRecyclerView.loadMoreFinish(false, true);
                        }
                    }
                });

    }

    @Override
    public void loadData() {
        // Loads the whole list for the current query, whereas onLoadMore below asks only for
        // further items.
        mViewModel.loadItems(getActivity());
    }

    /**
     * SwipeMenuRecyclerView.LoadMoreListener
     */
    @Override
    public void onLoadMore() {
        mViewModel.loadMoreItems(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The tapped item is found in the play queue with indexOf, which relies on equals, so playback
     * starts at that entry even when the queue and the displayed list differ in order. An empty
     * queue, a null item or an item missing from the queue all return without playing, and
     * "SearchTracks" is passed as the source label.
     */
    private void playVideo(int index) {
        ArrayList<MusicEntity> queue = mViewModel.getPlayQueue();
        if (queue.isEmpty()) return;

        MusicEntity item = mViewModel.getItemAtIndex(index);
        if (item == null) return;

        int pos = queue.indexOf(item);
        if (pos < 0) return;

        NavigationHelper.playAudios(getContext(), queue, pos, "SearchTracks");
    }
}
