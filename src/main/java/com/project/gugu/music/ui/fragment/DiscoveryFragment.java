/*
 * Shows the discovery page: a carousel banner above a six-span grid list, plus four header tiles
 * that open either a ranking screen or one of three remote playlists taken from
 * DiscoveryViewModel. Views are looked up in onViewCreated and wired in onActivityCreated, and
 * that order must hold. The first lazy load attaches the LiveData observers and then starts
 * loading. The banner comes from an Rx stream bound to this fragment's lifecycle. List changes
 * arrive as ViewModel events that refresh the adapter, the load-more footer and the status layout,
 * and reaching the end of the list asks the ViewModel for the next page.
 */
package com.project.gugu.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.DiscoveryViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.ui.activity.CommonActivity;
import com.project.gugu.music.ui.adapter.CarouselBannerAdapter;
import com.project.gugu.music.ui.adapter.DiscoveryAdapter;
import com.project.gugu.music.ui.base.BaseStateFragment;
import com.project.gugu.music.ui.customview.MyGridLayoutManager;
import com.project.gugu.music.ui.customview.footer.LoadMoreFooterView;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One object serves as both the list's load-more listener and the click listener for the four
 * header tiles.
 */
public class DiscoveryFragment extends BaseStateFragment
                   implements SwipeMenuRecyclerView.LoadMoreListener, View.OnClickListener {

    /**
     * View
     */
    MZBannerView bannerView;
    /**
     * Found in onViewCreated and set to null in onDestroy.
     */
    SwipeMenuRecyclerView mRecyclerView;
    protected LoadMoreFooterView loadMoreFooterView;
    /**
     * ViewModel.
     */
    protected DiscoveryViewModel mViewModel;
    /**
     * Adapter.
     */
    private DiscoveryAdapter playlistAdapter;
    /**
     * Built once in onActivityCreated and reused by every banner refresh in startLoading, so
     * loading must not start before onActivityCreated has run.
     */
    private MZHolderCreator<CarouselBannerAdapter> mzHolderCreator = null;


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override public void onClick(View v) {
        // Each of the three playlist tiles reads its playlist from the ViewModel at tap time, and
        // a null playlist makes the tap do nothing (see openOtherPlaylist). The ranking tile opens
        // a separate activity instead of a playlist.
        switch (v.getId()) {
            case R.id.hot_layout: // 热歌榜
                openOtherPlaylist(mViewModel.getHotPlaylist());
                break;

            case R.id.new_layout: // 新歌榜
                openOtherPlaylist(mViewModel.getLatestPlaylist());
                break;

            case R.id.popular_layout: // 飙升榜.
                openOtherPlaylist(mViewModel.getWeekTopList());
                break;

            case R.id.rank_layout:
                Intent rankIntent = new Intent(getContext(), CommonActivity.class);
                rankIntent.putExtra("fragmentType", 1);
                startActivity(rankIntent);
                break;
        }
    }

    @Override public void onViewCreated(
            @NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The status layout wraps content_view. The LayoutStatus observer in onSubscribe later
        // switches it between empty, loading, success and error.
        setupStatusLayoutManager(rootView.findViewById(R.id.content_view));

        bannerView = rootView.findViewById(R.id.banner);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);

        rootView.findViewById(R.id.rank_layout).setOnClickListener(this); // 排行榜
        rootView.findViewById(R.id.hot_layout).setOnClickListener(this);  // 热歌榜
        rootView.findViewById(R.id.new_layout).setOnClickListener(this); // 新歌榜
        rootView.findViewById(R.id.popular_layout).setOnClickListener(this); // 飙升榜

        // Every later step reads this field: the tile clicks, the adapter, the banner clicks and
        // loading. It must therefore be set here, before onActivityCreated runs.
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), DiscoveryViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 添加尾部布局.
        loadMoreFooterView = new LoadMoreFooterView(getContext());
        // The footer is both added to the list and registered as its load-more view, and onDestroy
        // undoes both.
        mRecyclerView.addFooterView(loadMoreFooterView);

        // 设置LoadMore回调。
        mRecyclerView.setLoadMoreView(loadMoreFooterView);
        mRecyclerView.setLoadMoreListener(this);
        // This starts with the same call the no-more-data observer makes when more pages remain,
        // so the first scroll to the end can reach onLoadMore.
        mRecyclerView.loadMoreFinish(false, true);

        // 设置LayoutManager()
        GridLayoutManager gridLayoutManager = new MyGridLayoutManager(getContext(), 6);
        // With 6 spans, a span size of 2 fits three items in a row, 3 fits two, and 6 fills the
        // row. So positions 3 to 8 form two rows of three tiles, and positions 0 to 2 and 9 to 13
        // each take a full row. Every later position pairs up with a neighbour, e.g. 14 and 15
        // share one row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position) {
                    //排行、热榜、新歌、飙升
                    case 3: case 4: case 5: case 6: case 7: case 8: return 2;
                    //推荐歌单Title
                    case 0: case 1: case 2:
                    // 最新歌单Title、歌单列表.
                    case 9: case 10: case 11: case 12: case 13: return 6;
                    default: return 3;
                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // 设置适配器. 推荐列表, 最新歌单列表.
        playlistAdapter = new DiscoveryAdapter(getContext(), mViewModel);
        mRecyclerView.setAdapter(playlistAdapter);

        // 设置Banner点击事件, 和适配器.
        mzHolderCreator = CarouselBannerAdapter::new;
        // The clicked position is looked up in the ViewModel's carousel data, and a null item is
        // ignored.
        bannerView.setBannerPageClickListener((view, position) -> {
            final OtherPlaylistModel.SlideShowVO item = mViewModel.getCarouselItemAt(position);
            if (item == null) return;

            // Video items are wrapped in a MusicEntity and played, and playlist items are wrapped
            // in a PlaylistEntity and opened. Notice items open their extra data in a browser, ad
            // items are only logged, and any other type does nothing.
            switch (item.getType()) {
                case YYConstants.BANNER_VIDEO:
                    // 歌曲信息.
                    MusicEntity musicEntity = new MusicEntity(item);
                    NavigationHelper.playYtVideo(getContext(), musicEntity);
                    break;
                case YYConstants.BANNER_PLAYLIST:
                    // 歌单信息.
                    PlaylistEntity playlist = new PlaylistEntity(item);
                    NavigationHelper.openRemotePlaylist(getContext(), playlist);
                    break;
                case YYConstants.BANNER_ADMOB:
                    // 广告.
                    Log.d(TAG, "click bannerAd item!" + item.getExtraData());
                    break;
                case YYConstants.BANNER_NOTICE:
                    // 公告消息.
                    Log.d(TAG, "click notice item!");
                    NavigationHelper.openBrowser(getContext(), item.getExtraData());
                    break;
                default: break;
            }
        });
        bannerView.setIndicatorVisible(false);
    }

    /**
     * Observers are attached before loading starts, so the events posted by the first load already
     * have listeners.
     */
    @Override
    protected void onLazyLoad() {
        // 注册监听.
        onSubscribe();
        // 开始刷新.
        startLoading(true);
    }

    @Override
    public void reloadContent() {
        // The loading layout is shown first, before the base reload runs.
        showLoadingLayout();
        super.reloadContent();
    }

    @Override
    protected void startLoading(boolean animate) {
        // Two loads run side by side. The banner loads through an Rx stream observed on the main
        // thread and disposed with this fragment's lifecycle by AutoDispose. The list loads
        // through loadItems(true), and its results arrive only via the LiveData observers.
        super.startLoading(animate);

        // BannerView.
        mViewModel.loadOtherPlaylist()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bannerItems -> {
                    // An empty banner result leaves the current pages in place; otherwise the old
                    // pages are removed and replaced. Errors are only printed.
                    if (!bannerItems.isEmpty()) {
                        bannerView.remove();
                        bannerView.setPages(bannerItems, mzHolderCreator);
                    }
                },
                Throwable::printStackTrace);

        // 更新列表.
        mViewModel.loadItems(true);
    }

    /**
     * 回收资源.
     */
    @Override public void onDestroy() {
        // Listeners, the footer and the adapter are detached here. The null checks cover a
        // fragment destroyed before its view was ever set up.
        super.onDestroy();

        // Banner.
        if (bannerView != null) {
            bannerView.setBannerPageClickListener(null);
            bannerView.remove();
        }
        // Recycler View.
        if (mRecyclerView != null) {
            if (loadMoreFooterView != null) {
                mRecyclerView.removeFooterView(loadMoreFooterView);
                loadMoreFooterView = null;
            }
            mRecyclerView.setLoadMoreView(null);
            mRecyclerView.setLoadMoreListener(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    /**
     * 监听ViewModel LiveData. notifyDataSetChanged.
     */
    public void onSubscribe() {
        // 加载更多成功后：刷新列表.
        mViewModel.getNotifyDataSetChangedEvent().observe(this,
                new Observer<Event<Object>>() {
                    @Override
                    public void onChanged(Event<Object> event) {
                        // The adapter redraws only when the event yields content; a null result is
                        // skipped.
                        if (event.getContentIfNotHandled() != null) {
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // 是否还有更多数据. true: 已经没有更多数据.
        mViewModel.getNoMoreDataEvent().observe(this, new Observer<Event<Boolean>>() {
            @Override
            public void onChanged(Event<Boolean> event) {
                // The Boolean tells whether the last page has been reached. The second
                // loadMoreFinish argument is set to its inverse, e.g. true here passes false.
                final Boolean onLastPage = event.getContentIfNotHandled();
                if (onLastPage != null) {
                    if (onLastPage) { // true:
                        mRecyclerView.loadMoreFinish(false, false);
                    } else { // false:
                        mRecyclerView.loadMoreFinish(false, true);
                    }
                }
            }
        });

        // 状态：空布局、加载到异常.
        mViewModel.getLayoutStatus().observe(this, new Observer<LayoutStatus>() {
            @Override
            public void onChanged(LayoutStatus layoutStatus) {
                // Each of the four LayoutStatus values shows the matching layout of the status
                // manager set up in onViewCreated.
                switch (layoutStatus) {
                    case STATUS_EMPTY:
                        statusLayoutManager.showEmptyLayout();
                        break;
                    case STATUS_LOADING:
                        statusLayoutManager.showLoadingLayout();
                        break;
                    case STATUS_SUCCESS:
                        statusLayoutManager.showSuccessLayout();
                        break;
                    case STATUS_ERROR:
                        statusLayoutManager.showErrorLayout();
                        break;
                }
            }
        });
    }

    public void openOtherPlaylist(final PlaylistEntity entity) {
        // A null entity is ignored, so a tap never opens a playlist screen without a playlist.
        if (entity == null) return;
        NavigationHelper.openRemotePlaylist(getContext(), entity);
    }

    /**
     * Called by the list as its load-more listener. Results come back through the notify and
     * no-more-data events, not through a return value.
     */
    @Override public void onLoadMore() {
        // 加载更多.
        mViewModel.loadMoreItems();
    }
}
