/*
 * Shows the top charts as a vertical list of playlist rows. onViewCreated builds the list and its
 * state layouts. The deferred load in onLazyLoad then obtains the charts view model, sends its
 * charts into the adapter and its layout status into those layouts, and only then starts the first
 * load, which asks the view model for the charts.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.TopChartsViewModel;
import com.project.gugu.music.ui.adapter.PlaylistInfoAdapter;
import com.project.gugu.music.ui.base.BaseStateFragment;

/**
 * The top charts (CommonActivity type 1); a tap opens the chart's playlist.
 */
public class TopChartsFragment extends BaseStateFragment {

    /**
     * Null until onLazyLoad runs; startLoading dereferences it, so startLoading may only run after
     * that.
     */
    private TopChartsViewModel mViewModel;
    private PlaylistInfoAdapter mAdapter;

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
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), TopChartsViewModel.class);
        // Both observers follow the view's lifecycle, so they are removed together with the view.
        mViewModel.getCharts().observe(getViewLifecycleOwner(), charts -> mAdapter.setNewData(charts));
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
        // Runs after the observers are added, so both the loading status and the charts reach the
        // screen.
        startLoading(true);
    }

    @Override
    protected void startLoading(boolean animate) {
        // The base's loading step runs before the view model is asked for the charts.
        super.startLoading(animate);
        mViewModel.loadCharts();
    }
}
