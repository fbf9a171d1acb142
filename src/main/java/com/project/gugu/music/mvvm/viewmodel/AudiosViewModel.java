/*
 * Loads a playlist's audio tracks page by page from the repository and turns each song into a
 * MusicEntity tagged as free audio. It also keeps every entity's download state in step with the
 * download helper. loadItems restarts from page 0 and replaces the list, while loadMoreItems
 * appends the next page as long as the last page reported more. Both pass through addItemList,
 * which re-reads download states. Download progress events update a single matching item, and
 * downloadAudio queues a track and shows a toast.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.arialyy.aria.core.download.DownloadEntity;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.utils.YYConstants;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class AudiosViewModel extends BasePlaylistViewModel {

    /**
     * Page number sent with the next request. It is read when getBEPlaylistItems is called and
     * advanced only after a page arrives, so a failed request leaves it unchanged and a retry asks
     * for the same page.
     */
    private int pageCurrent = 0;
    /**
     * Copied from each loaded page. A value of 1 means the server reported another page; any other
     * value makes loadMoreItems stop requesting.
     */
    private int mHasMore = 1;//是否有下一页
    private final MutableLiveData<Event<Boolean>> mNoMoreDataEvent = new MutableLiveData<>();

    public AudiosViewModel(Application application, MyMusicRepository repository) {
        super(application, repository);
    }

    @Override
    public MutableLiveData<Event<Boolean>> getNoMoreDataEvent() {
        return mNoMoreDataEvent;
    }

    public void loadItems() {
        // A load (first, refresh or retry) starts again from the first page.
        pageCurrent = 0;
        mIsLoading.setValue(true);
        layoutStatus.setValue(LayoutStatus.STATUS_LOADING);
        // An empty first page shows the empty layout. A failure shows the error layout and leaves
        // whatever list was there before untouched.
        getBEPlaylistItems().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(items -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    addItemList(items,true);
                    if (items.isEmpty()) {
                        layoutStatus.setValue(LayoutStatus.STATUS_EMPTY);
                    } else {
                        layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
                    }
                }, throwable -> {
                    mDataLoaded = true;
                    mIsLoading.setValue(false);
                    layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                });
    }

    @Override
    public void loadMoreItems() {
        // Maybe is lazy, so building it here sends no request unless the branch below subscribes,
        // though the page number is captured now.
        Maybe<List<MusicEntity>> observable = getBEPlaylistItems();
        if (mHasMore == 1) {
            observable.observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(items -> {
                        addItemList(items,false);
                        // The map step has already overwritten mHasMore for this page, so the
                        // event reports true exactly when this page said nothing follows it, for
                        // example hasMore 0 on the last page.
                        mNoMoreDataEvent.postValue(new Event<>(mHasMore != 1));
                    }, throwable -> {
                        // A failed extra page switches the whole layout to the error state even
                        // though the earlier pages are still in the list.
                        layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
                    });
        } else {
            // No request is made here, so setValue is used directly, and this path must run on the
            // main thread.
            mNoMoreDataEvent.setValue(new Event<>(true));
        }
    }

    @Override
    public void addItemList(List<? extends Object> items, boolean clear) {
        // Lets the parent store or append the items first, then re-tags every item in the full
        // list, not only the new page.
        super.addItemList(items, clear);
        updateDownloadState();
    }

    public void updateDownloadState() {
        // Entities are changed in place, and the same list object is posted again so that
        // observers learn about the new states. postValue also allows this to run off the main
        // thread.
        List<Object> items = mItems.getValue();
        if (items == null || items.isEmpty()) return;
        for (Object item : items) {
            if (item instanceof MusicEntity) {
                MusicEntity entity = (MusicEntity) item;
                // Asks the helper for the current state of each entity, keyed by its download URL.
                entity.setDownloadState(DownloadHelper.getInstance().getDownloadState(entity.getDownloadUrl()));
                entity.setType(YYConstants.MUSIC_TYPE_FREEAUDIO);//多类型item处理
            }
        }
        mItems.postValue(items);
    }

    /**
     * Handles one download update. The entity whose URL matches the update's key, ignoring case,
     * is replaced at the same position by a copy carrying the new state. Only the first matching
     * entity whose state differs is changed, and nothing is posted when no state changed.
     */
    public void updateDownloadState(DownloadEntity downloadEntity) {
        String url = downloadEntity.getKey();
        List<Object> items = mItems.getValue();
        boolean changed = false;
        if (items != null && !items.isEmpty()) {
            for (Object item : items) {
                if (item instanceof MusicEntity) {
                    MusicEntity entity = (MusicEntity) item;
                    if (url.equalsIgnoreCase(entity.getDownloadUrl()) && downloadEntity.getState() != entity.getDownloadState()) {
                        changed = true;
                        // Builds a new object instead of mutating the old one, so an observer
                        // comparing old and new items by reference sees this element as changed.
                        // URL and type are copied across explicitly.
                        MusicEntity newEntity = new MusicEntity(entity, entity.getPlaylistId(), entity.getIndex());
                        newEntity.setDownloadState(downloadEntity.getState());
                        newEntity.setDownloadUrl(entity.getDownloadUrl());
                        newEntity.setType(entity.getType());
                        int index = items.indexOf(item);
                        items.remove(item);
                        items.add(index, newEntity);
                        break;
                    }
                }
            }
        }
        if (changed) {
            mItems.postValue(items);
        }
    }

    public void downloadAudio(MusicEntity entity) {
        String url = entity.getDownloadUrl();
        if (TextUtils.isEmpty(url)) return;
        // The format is taken from the text after the last dot of the URL's file name, e.g.
        // ".../song.mp3?x=1" gives "mp3". With no dot, or a dot only at position 0, it stays "".
        final String name = String.valueOf(Uri.parse(url).getLastPathSegment());
        final int index = name.lastIndexOf('.');
        String format = "";
        if (index > 0) {
            format = name.substring(index + 1);
        }
        DownloadInfoModel model = new DownloadInfoModel();
        model.setFormat(format);
        model.setStreamUrl(entity.getDownloadUrl());
        model.setThumbnailURL(entity.getThumbnailURL());
        model.setVideoId(entity.getVideoId());
        model.setTitle(entity.getTitle());
        model.setChannelTitle(entity.getChannelTitle());
        model.setMusicType(YYConstants.MUSIC_TYPE_FREEAUDIO);
        DownloadHelper.getInstance().download(model, true);
        showToastMessage(String.format(getContext().getString(R.string.toast_added_download), entity.getTitle()));
    }

    /**
     * Loads the next page of audio items for the current playlist id
     */
    private Maybe<List<MusicEntity>> getBEPlaylistItems() {//音频
        // pageCurrent is evaluated when the Maybe is built, but it is incremented inside map only
        // when a non-null result arrives, so the following call asks for the next page.
        return mDataRepository.getBEPlaylistItems(mPlaylistId, pageCurrent)
                .map(playlist -> {
                    // Under RxJava 2, a null returned from this mapper reaches subscribers as an
                    // error, not as an item.
                    List<MusicEntity> items = null;
                    if (null != playlist) {
                        pageCurrent++;
                        mHasMore = playlist.getHasMore();
                        List<YYPlaylist.SongsBean> listBeans = playlist.getSongs();
                        items = new ArrayList<>();
                        // A page without a song list still advances the page number and yields an
                        // empty list.
                        if (null != listBeans) {
                            for (YYPlaylist.SongsBean songsBean : listBeans) {
                                MusicEntity entity = new MusicEntity(songsBean);
                                entity.setType(YYConstants.MUSIC_TYPE_FREEAUDIO);
                                items.add(entity);
                            }
                        }
                    }
                    return items;
                });
    }

}
