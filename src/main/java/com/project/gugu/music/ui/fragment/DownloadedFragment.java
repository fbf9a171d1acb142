/*
 * Lists finished downloads in a swipe-menu recycler view backed by one shared list, mData. getData
 * loads the initial rows through the presenter. After that, the download callbacks add finished
 * items and remove deleted, cancelled or removed ones, each followed by the matching adapter
 * notification. Tapping a row plays every listed file locally, starting at the tapped one. Swiping
 * right offers add-to-playlist or delete. A broadcast receiver is registered in init and
 * unregistered in onDestroy.
 */
package com.project.gugu.music.ui.fragment;

import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.CurrentPlayListModel;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.presenter.DownloadPresenter;
import com.project.gugu.music.service.view.DownloadView;
import com.project.gugu.music.ui.adapter.DownloadedAdapter;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.base.BaseFragment;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.receiver.DownloadReceiver;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.YYConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment<DownloadView, DownloadPresenter> implements DownloadView {

    @BindView(R.id.recycler_view)
    SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    protected DownloadedAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter in init, so every change to it must be
     * followed by a notify call or the rows go stale.
     */
    protected List<DownloadInfoModel> mData = new ArrayList<>();
    /**
     * Built around this fragment in init for the download action and released in onDestroy.
     */
    private DownloadReceiver mReceiver;
    private IntentFilter intentFilter;

    @Override
    public DownloadPresenter creatPresenter() {
        return new DownloadPresenter(getContext());
    }

    /**
     * The fragment itself is the view that receives the presenter's and receiver's download
     * callbacks.
     */
    @Override
    public DownloadView creatView() {
        return this;
    }

    /**
     * Progress updates are ignored; only finished downloads are listed.
     */
    @Override
    public void onDownloading(DownloadInfoModel downloadInfoModel) {
    }

    @Override
    public void onDownloaded(DownloadInfoModel downloadInfoModel) {
        Log.d("onDownloaded", String.valueOf(downloadInfoModel));
        // Skips null models, unfinished downloads and models already present by equals. A new item
        // is appended, so with three rows it is inserted at index 3.
        if (downloadInfoModel != null && downloadInfoModel.isDownloaded() && !mData.contains(downloadInfoModel)) {
            mData.add(downloadInfoModel);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_normal_layout;
    }

    @Override
    public void init() {
        showSuccessLayout();
        // Pull-to-refresh is off; the list changes only through getData and the callbacks.
        mRefreshLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        mAdapter = new DownloadedAdapter(getContext(), mData, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<DownloadInfoModel>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, DownloadInfoModel model, int position) {
                // The playlist is rebuilt from every row, not only the tapped one, and playback
                // starts at the tapped position. For example, tapping row 2 of 5 queues all 5
                // entries and starts at index 2. Each entry's video path is set to the local file
                // URL.
                playlist.clear();
                playlistIndex = position;
                for (int i = 0; i < mData.size(); i++) {
                    CurrentPlayListModel playListModel = new CurrentPlayListModel(mData.get(i));
                    playListModel.setVideoPath(mData.get(i).getLocalUrl());
                    playlist.add(playListModel);
                }
                NavigationHelper.playVideoLocal(getContext(), playlist, playlistIndex);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, DownloadInfoModel model, int position) {
                return false;
            }
        });

        // Items go only into the right menu, and their order fixes menu positions. addItem is
        // position 0 and deleteItem position 1.
        SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            // Both menu buttons share this width, so the revealed menu is twice this dimension
            // wide.
            int width = getResources().getDimensionPixelSize(R.dimen.x180);
            // MATCH_PARENT 自适应高度，保持和Item一样高
            {
                SwipeMenuItem addItem = new SwipeMenuItem(getContext())
                        .setText(getResources().getString(R.string.menu_add))
                        .setImage(R.mipmap.icon_menu_add)
                        .setTextColor(Color.GRAY)
                        .setTextSize(11)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                addItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(addItem);// 添加一个按钮到右侧菜单。
            }
            {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                        .setImage(R.mipmap.icon_cancel)
                        .setText(getResources().getString(R.string.menu_delete))
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(deleteItem); // 添加一个按钮到右侧菜单。
            }
        };
        // 设置菜单创建器。
        mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);

        // 菜单点击监听。
        mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                menuBridge.closeMenu();
                // 左侧还是右侧菜单：
                int direction = menuBridge.getDirection();
                if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                    int index = menuBridge.getAdapterPosition();
                    // The adapter position can be negative or stale while a row is being removed;
                    // the bounds check avoids indexing mData out of range.
                    if (index >= 0 && index < mData.size()) {
                        DownloadInfoModel infoModel = mData.get(menuBridge.getAdapterPosition());
                        CurrentPlayListModel playListModel = new CurrentPlayListModel(infoModel);
                        // 菜单在Item中的Position：
                        switch (menuBridge.getPosition()) {
                            case 0: {
                                dialog.setType(YYConstants.PLAYLIST_TYPE_LOCAL);
                                // subList returns a one-element view backed by mData, not a copy.
                                List<DownloadInfoModel> playTemp = mData.subList(index, index + 1);
                                dialog.setLocalPlaylistItems(playTemp);
                                dialog.show();
                                dialog.setCurrentPlayListModel(playListModel);
                                break;
                            }
                            case 1: {
                                // This only asks DownloadHelper to delete; the row leaves the list
                                // later, in deleteModel, when a delete, cancel or remove callback
                                // arrives.
                                deleteItem(infoModel);
                            }
                        }
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        intentFilter = new IntentFilter();
        // The receiver hears only ACTION_DOWNLOAD broadcasts.
        intentFilter.addAction(YYConstants.ACTION_DOWNLOAD);
        mReceiver = new DownloadReceiver(this);
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    public void deleteItem(DownloadInfoModel infoModel) {
        DownloadHelper.getInstance(getContext()).delete(infoModel.getStreamUrl(), true);
    }

    @Override
    public void getData() {
        // Results are observed on the main thread because the adapter must be notified on the UI
        // thread. The list is appended to mData without clearing it first.
        getPresenter().getDownloadedInfos().observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
            Log.d("getDownloadInfos:", String.valueOf(list.size()));
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * Delete, cancel and remove all take the same path and drop the row from the list.
     */
    @Override
    public void onDelete(DownloadInfoModel downloadInfoModel) {
        deleteModel(downloadInfoModel);
    }

    @Override
    public void onCancel(DownloadInfoModel downloadInfoModel) {
        deleteModel(downloadInfoModel);
    }

    @Override
    public void onRemove(DownloadInfoModel downloadInfoModel) {
        deleteModel(downloadInfoModel);
    }

    /**
     * Matches by videoId instead of object identity, so a different instance with the same id
     * still finds its row; only the first match is taken.
     */
    private void deleteModel(DownloadInfoModel downloadInfoModel) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (downloadInfoModel.getVideoId().equals(mData.get(i).getVideoId())) {
                index = i;
                break;
            }
        }
        // When no row matches, nothing changes. Otherwise, for example, removing index 1 of three
        // rows notifies removal at 1 so later rows shift up.
        if (index != -1) {
            mData.remove(index);
            mAdapter.notifyItemRemoved(index);
        }
    }
}
