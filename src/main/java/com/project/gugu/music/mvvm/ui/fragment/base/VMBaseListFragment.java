/*
 * Generic base for list screens backed by a BaseListViewModel on a swipe-menu RecyclerView. Once a
 * view model has enabled load-more, scrolling to the end calls loadMoreItems, and the status
 * layout's loadData calls loadItems(false). Subclasses attach their own adapter and observers. The
 * base also offers actions they can reuse: adding an entity to a playlist, downloading it behind a
 * rewarded-ad limit and a storage permission check, and building swipe menus from flags.
 */
package com.project.gugu.music.mvvm.ui.fragment.base;

import android.Manifest;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.databinding.BaseListFragBinding;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistAppendDialog;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.ui.customview.MyLinearLayoutManager;
import com.project.gugu.music.ui.customview.footer.LoadMoreFooterView;
import com.project.gugu.music.ui.dialog.DownloadDialog;
import com.project.gugu.music.utils.AdHelper;
import com.project.gugu.music.utils.PrefsUtils;
import com.project.gugu.music.utils.YYConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yuyakaido.android.rxmedialoader.util.PermissionUtil;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VMBaseListFragment<VM extends BaseListViewModel> extends VMBaseStatusFragment<VM> implements SwipeMenuRecyclerView.LoadMoreListener {

    protected SwipeMenuRecyclerView mRecyclerView;
    protected LoadMoreFooterView loadMoreFooterView;
    protected BaseListFragBinding mViewDataBinding;


    /**
     * Called in onActivityCreated; subclasses override it to use another layout.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new MyLinearLayoutManager(getContext());
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @org.jetbrains.annotations.Nullable ViewGroup container) {
        // The binding is kept in a field and reused if the view is made again, so the same
        // RecyclerView and its footer survive.
        if (mViewDataBinding == null) {
            mViewDataBinding = BaseListFragBinding.inflate(inflater, container, false);
        }
        mViewDataBinding.setLifecycleOwner(this);
        return mViewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The status layout wraps the content view; the list is taken from the binding after the
        // base has set up the view.
        setupStatusLayoutManager(mContentView);
        mRecyclerView = mViewDataBinding.recyclerView;
    }


    /**
     * Load-more is wired only when the ViewModel has enabled it by this point, once: a view made
     * again from the kept binding still holds its footer. The initial loadMoreFinish(false, true)
     * marks more data as available, so reaching the end calls onLoadMore.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mViewModel.isLoadMoreEnable() && loadMoreFooterView == null) {
            loadMoreFooterView = new LoadMoreFooterView(getContext());
            mRecyclerView.addFooterView(loadMoreFooterView);
            mRecyclerView.setLoadMoreView(loadMoreFooterView);
            mRecyclerView.setLoadMoreListener(this);
            mRecyclerView.loadMoreFinish(false, true);
        }
        // A fresh layout manager is set each time the activity is created, even when the footer
        // setup is skipped.
        mRecyclerView.setLayoutManager(getLayoutManager());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches footer, menus and adapter so the kept binding no longer holds them; the null
        // check covers a fragment destroyed before its view was made.
        if (mRecyclerView != null) {
            if (loadMoreFooterView != null) {
                mRecyclerView.removeFooterView(loadMoreFooterView);
                loadMoreFooterView = null;
            }
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setSwipeMenuCreator(null);
            mRecyclerView.setSwipeMenuItemClickListener(null);
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView = null;
    }

    @Override
    public void onLoadMore() {
        mViewModel.loadMoreItems();
    }

    @Override
    public void loadData() {
        // The false argument goes unchanged to the view model's loadItems.
        mViewModel.loadItems(false);
    }

    @Override
    public void openPlaylistAppendDialog(MusicEntity model) {
        if (getFragmentManager() != null) {
            PlaylistAppendDialog.fromStream(model)
                    .show(getFragmentManager(), TAG);
        }
    }

    public void openDownloadDialog(MusicEntity model){
        // Example: with a download limit of 3 and a stored count of 3, 3 - 3 = 0, so the
        // rewarded-ad dialog is offered. If it is shown, the download stops here. Otherwise the
        // code goes on to the permission check.
        int downloadedCount = PrefsUtils.getInt("ad_downloaded_count", 0);
        if (AppConfig.getRewardedAd().getDownloadLimit() - downloadedCount <= 0){
            if (AdHelper.getInstance().showRewardAdDialog(getActivity())) {
                return;
            }
        }

        // A missing permission triggers a request and ends this call; the dialog is not opened in
        // the same call.
        if (!checkStoragePermission()) return;

        if (getFragmentManager() != null){
            DownloadDialog.newInstance(getContext(), model,false).show();
        }
    }

    @AfterPermissionGranted(YYConstants.RC_STORAGE_PERM)
    private boolean checkStoragePermission() {
        if (PermissionUtil.hasStoragePermission(getContext())) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), YYConstants.RC_STORAGE_PERM,
                    Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        }  else {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), YYConstants.RC_STORAGE_PERM,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return false;
    }

    /**
     * Items go into the right menu in a fixed order: add always, then delete if showDelete, then
     * download if showDownload and the app config allows downloads. Click indices therefore shift
     * with the flags. For example, showDelete false and showDownload true puts download at index
     * 1, not 2.
     */
    protected SwipeMenuCreator getMenuCreator(boolean showDelete, boolean showDownload) {
        return (leftMenu, rightMenu, viewType) -> {
            // Rows of these two view types get no swipe menu at all.
            if (viewType == YYConstants.MUSIC_TYPE_FREEAUDIO || viewType == 4) return;
            int width = getResources().getDimensionPixelSize(R.dimen.x180);
            // 添加
            SwipeMenuItem addMenu = new SwipeMenuItem(getContext())
                    .setText(getResources().getString(R.string.menu_add))
                    .setImage(R.mipmap.icon_menu_add)
                    .setTextColor(Color.GRAY)
                    .setTextSize(10)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            addMenu.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            rightMenu.addMenuItem(addMenu);
            if (showDelete) {
                // 删除
                SwipeMenuItem delMenu = new SwipeMenuItem(getContext())
                        .setImage(R.mipmap.icon_cancel)
                        .setText(getResources().getString(R.string.menu_delete))
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                delMenu.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(delMenu);
            }

            if (showDownload && AppConfig.getInstance().isDownloadable()) {
                // 下载
                SwipeMenuItem downloadMenu = new SwipeMenuItem(getContext())
                        .setText(getString(R.string.menu_download))
                        .setImage(R.mipmap.icon_menu_download)
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                downloadMenu.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                rightMenu.addMenuItem(downloadMenu);
            }
        };
    }
}
