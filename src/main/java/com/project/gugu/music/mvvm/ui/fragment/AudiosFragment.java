/*
 * Lists the audio items of one fixed playlist, with paged loading, playback on tap and per-item
 * download. The fragment registers with the download library in onCreate and unregisters in
 * onDestroy; between those, task events arrive through the listener proxy. Each event hands the
 * task's entity to the view model to refresh that item's download state. onSubscribe feeds the
 * item list into the adapter and the no-more-data event into the recycler's load-more footer.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.AudiosViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;

public class AudiosFragment extends VMBaseListFragment<AudiosViewModel> {

    protected BasePlaylistAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets the proxy deliver task callbacks to this fragment; it is
        // paired with unRegister in onDestroy.
        Aria.download(this).register();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {
                // The more button opens the row's right swipe menu.
                mRecyclerView.smoothOpenRightMenu(position);
            }

            @Override
            public void onDownloadClicked(int position) {
                // Starts a download for the item at this position; its progress comes back through
                // the task callbacks below.
                mViewModel.downloadAudio(mViewModel.getItemAtIndex(position));
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public AudiosViewModel onCreateViewModel() {
        AudiosViewModel viewModel = ViewModelFactory.obtainViewModel(getActivity(), AudiosViewModel.class);
        // Paging is enabled, and the list is tied to a fixed playlist id constant.
        viewModel.setLoadMoreEnable(true);
        viewModel.setPlaylistId("e777cc520987469f98daee84a0ae6b0f");
        return viewModel;
    }

    @Override
    public void onDestroy() {
        // unRegister removes the receiver and its listener proxy too.
        Aria.download(this).unRegister();
        super.onDestroy();
        // Clearing the listener stops the adapter from keeping the anonymous listener, which holds
        // a reference to this fragment.
        if (mAdapter != null) mAdapter.setOnItemActionListener(null);
    }

    @Override
    public void loadData() {
        mViewModel.loadItems();
    }

    @Override
    public void onLoadMore() {
        mViewModel.loadMoreItems();
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();

        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
        mViewModel.getNoMoreDataEvent().observe(this, event -> {
            // Yields null for an event that was already consumed, so a re-delivered value changes
            // nothing.
            Boolean noMore = event.getContentIfNotHandled();
            if (noMore == null) return;
            // The second argument to loadMoreFinish says whether more data exists: false from the
            // event keeps load-more active, and true shows the end state.
            if (!noMore)
                mRecyclerView.loadMoreFinish(false, true);
            else
                mRecyclerView.loadMoreFinish(false, false);
        });
    }

    /**
     * Looks up the tapped item's index in the full play queue, because that index is what the
     * player receives. An item that is missing or not in the queue is not played.
     */
    private void playVideo(int position) {
        ArrayList<MusicEntity> playQueue = mViewModel.getPlayQueue();
        MusicEntity playingItem = mViewModel.getItemAtIndex(position);
        if (playingItem == null) return;

        int index = playQueue.indexOf(playingItem);
        if (index < 0) return;

        if (!playQueue.isEmpty()) {
            NavigationHelper.playAudios(getContext(), playQueue, index, mViewModel.getPlaylistId());
        }
    }

    /**
     * Each task callback from here down ignores a null task, logs the task name and state (or
     * percent while running), and passes its entity to the view model.
     */
    void onPre(DownloadTask task) {
        if (task == null) {
            return;
        }
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mViewModel.updateDownloadState(task.getEntity());
    }

    void taskRunning(DownloadTask task) {
        if (task == null) {
            return;
        }
        Log.d(TAG, task.getTaskName() + ", " + task.getPercent());
        mViewModel.updateDownloadState(task.getEntity());
    }

    void taskComplete(DownloadTask task) {
        if (task == null) {
            return;
        }
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mViewModel.updateDownloadState(task.getEntity());
    }

    void taskCancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mViewModel.updateDownloadState(task.getEntity());
    }

    void taskFail(DownloadTask task) {
        if (task == null) {
            return;
        }
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mViewModel.updateDownloadState(task.getEntity());
    }
}
