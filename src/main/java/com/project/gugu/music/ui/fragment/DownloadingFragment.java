/*
 * Lists Aria download tasks that are not complete and lets the user stop or resume one by tapping
 * it, or all of them at once with two buttons; setState shows at most one of those buttons. The
 * fragment registers with Aria in onCreate and unregisters in onDestroy. Between those calls, task
 * callbacks arrive through DownloadingFragment$$DownloadListenerProxy and update mData, the
 * adapter and the buttons. mData is rebuilt each time a view is made, grows in onPre, and shrinks
 * on cancel or completion, and each change is followed by the matching adapter notify call.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.project.gugu.music.R;
import com.project.gugu.music.ui.adapter.DownloadingAdapter;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends Fragment {
    @BindView(R.id.recycler_view) SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_start_all) TextView tvStartAll;
    @BindView(R.id.tv_stop_all) TextView tvStopAll;

    /**
     * Tag for every log line below, taken from the runtime class's simple name.
     */
    protected String TAG = getClass().getSimpleName();

    private DownloadingAdapter mAdapter;
    /**
     * Holds only tasks not in STATE_COMPLETE. It is handed to the adapter, and every add or remove
     * here is followed by a notify call using the same index.
     */
    private List<AbsEntity> mData = new ArrayList<>();

    Unbinder unbinder;

    /**
     * Returns a new fragment with no arguments on each call.
     */
    public static Fragment getInstance() {
        return new DownloadingFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with unRegister in onDestroy, so callbacks cover the fragment's
        // whole lifetime, not only the time a view exists.
        Aria.download(this).register();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_downloading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        unbinder = ButterKnife.bind(this, rootView);


        // 只显示未完成(状态不为1)的任务. A view made again lists them afresh.
        mData.clear();
        List<AbsEntity> dataList = Aria.download(this).getTotalTaskList();
        // A null or empty task list leaves mData empty, which setState turns into hiding both
        // buttons.
        if(dataList != null && !dataList.isEmpty()) {
            for (AbsEntity entity : dataList) {
                if (entity.getState() != IEntity.STATE_COMPLETE)
                    mData.add(entity);
            }
        }


        // Pull to refresh is switched off; the list changes only through the task callbacks.
        mRefreshLayout.setEnabled(false);

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        mAdapter = new DownloadingAdapter(getContext(), mData, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<AbsEntity>() {
            @Override
            public void onItemClick(ViewGroup view, View itemView, AbsEntity item, int position) {
                // A running task is stopped, and a task in any other state is reset and resumed,
                // so a tap toggles it.
                if (item.getState() == IEntity.STATE_RUNNING) {
                    Aria.download(DownloadingFragment.this.getContext())
                            .load(item.getId())
                            .ignoreCheckPermissions()
                            .stop();
                } else {
                    Aria.download(DownloadingFragment.this.getContext())
                            .load(item.getId())
                            .ignoreCheckPermissions()
                            .resetState()
                            .resume();
                }

            }

            @Override
            public boolean onItemLongClick(ViewGroup view, View itemView, AbsEntity item, int position) {
                // Long clicks are not consumed.
                return false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        setState();
    }

    /**
     * Shows stop-all when any listed task is in STATE_PRE or STATE_RUNNING, and start-all
     * otherwise. For example, one stopped task plus one running task gives stop-all, while only
     * stopped tasks give start-all.
     */
    private void setState(){
        // The views are null before binding and after unbind, so a callback arriving outside a
        // view's life leaves the buttons alone.
        if(tvStartAll == null || tvStopAll == null){
            return;
        }
        if(mData.isEmpty()){
            tvStartAll.setVisibility(View.GONE);
            tvStopAll.setVisibility(View.GONE);
            return;
        }
        for(AbsEntity entity: mData){
            if(entity.getState() == IEntity.STATE_PRE || entity.getState() == IEntity.STATE_RUNNING){
                tvStartAll.setVisibility(View.GONE);
                tvStopAll.setVisibility(View.VISIBLE);
                return;
            }
        }
        tvStartAll.setVisibility(View.VISIBLE);
        tvStopAll.setVisibility(View.GONE);
    }

    @OnClick({R.id.tv_start_all, R.id.tv_stop_all})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_all:
                // Each button makes one call on Aria's whole task set. The list and the button
                // visibility catch up later through the callbacks.
                Aria.download(this).resumeAllTask();
                break;
            case R.id.tv_stop_all:
                Aria.download(this).stopAllTask();
                break;
        }
    }

    /**
     * 任务等待
     */
    void onWait(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
    }


    void onPre(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        // 添加信息到下载列表
        if(task.getState() != IEntity.STATE_COMPLETE && !mData.contains(task.getEntity())){
            mData.add(task.getEntity());
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        setState();
    }

    /**
     * 任务开始
     */
    void taskStart(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        setState();
    }

    /**
     * 任务恢复执行
     */
    void taskResume(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        setState();
    }

    /**
     * 任务停止
     */
    void taskStop(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        setState();
    }

    /**
     * 任务删除
     */
    void taskCancel(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        int deletedIndex = -1;
        for(int i = 0; i < mData.size(); i++){
            // Entries are matched by key rather than by entity equality. Only the first match is
            // removed, and a task that is not listed leaves the list unchanged.
            if(mData.get(i).getKey().equals(task.getKey())) {
                deletedIndex = i;
                break;
            }
        }
        if(deletedIndex != -1){
            mData.remove(deletedIndex);
            mAdapter.notifyItemRemoved(deletedIndex);
        }
        setState();
    }

    /**
     * 任务失败
     */
    void taskFail(DownloadTask task) {
        // The task is null-checked here, unlike in the other handlers, and the buttons are
        // refreshed either way.
        if (task != null) {
            Log.d(TAG, task.getTaskName() + ", " + task.getState());
            mAdapter.updateState(task.getEntity());
        }
        setState();
    }

    /**
     * 任务完成
     */
    void taskComplete(DownloadTask task) {
        Log.d(TAG, task.getTaskName() + ", " + task.getState());
        mAdapter.updateState(task.getEntity());
        if(mData.contains(task.getEntity())){
            // The position is read before removal so notifyItemRemoved gets the index the item
            // had. Completed tasks leave the list because it shows only unfinished ones.
            int removePos = mData.lastIndexOf(task.getEntity());
            mData.remove(task.getEntity());
            mAdapter.notifyItemRemoved(removePos);
        }
        setState();
    }

    /**
     * 任务运行中
     */
    void taskRunning(DownloadTask task) {
        // Only progress is updated here; neither the list contents nor the buttons change.
        Log.d(TAG, task.getTaskName() + ", " + task.getPercent());
        mAdapter.setProgress(task.getEntity());
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Each view's binding goes with that view.
        if (unbinder != null) unbinder.unbind();
        unbinder = null;
    }

    @Override public void onDestroy() {
        // unRegister removes the receiver and its listener proxy too.
        Aria.download(this).unRegister();
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
        // The click listener and the adapter are detached so that neither keeps a link back to
        // this fragment once it is destroyed.
        if (mAdapter != null) mAdapter.setOnItemClickListener(null);
        if (mRecyclerView != null) mRecyclerView.setAdapter(null);
    }
}
