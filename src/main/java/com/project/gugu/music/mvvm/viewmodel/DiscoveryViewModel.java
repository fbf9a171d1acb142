/*
 * Builds the data behind a discovery screen: a carousel-and-charts model, and a mixed, paged list
 * of section markers, genres, artists, tracks and playlists. loadOtherPlaylist emits a local model
 * first (cached JSON or a built-in default) and then a remote one, and stores each in
 * otherPlaylistModel, which the chart and carousel getters read. loadItems zips four repository
 * requests into one list, and loadMoreItems appends further playlist pages while mHasMore is 1.
 * Both feed fetchDataSubscriber, which advances pageCurrent, appends to mDataSet and posts change
 * and no-more-data events, so loadMoreItems relies on the pageCurrent and mHasMore values the last
 * delivered page left behind.
 */
package com.project.gugu.music.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.project.gugu.music.service.entity.SingerModel;
import com.project.gugu.music.service.entity.YYPlaylist;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.utils.PrefsUtils;
import com.uber.autodispose.AutoDispose;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * DiscoveryViewModel
 */
public class DiscoveryViewModel extends BaseViewModel {
    /**
     * Page sizes passed to the repository: playlists per page, and how many genres and artists the
     * first page asks for.
     */
    private static int MAX_RESULTS_PLAYLIST = 20;
    private static int MAX_RESULTS_GENRE = 6;
    private static int MAX_RESULTS_ARTIST = 6;

    /**
     * Posted with a new Event wrapper on every change to mDataSet, so observers are notified even
     * though the list object itself stays the same.
     */
    protected final MediatorLiveData<Event<Object>> mNotifyDataSetChangedEvent = new MediatorLiveData<>();
    /**
     * Carries true when no further playlist page can be loaded and false otherwise; it is set
     * after each delivered page and when loadMoreItems refuses to load.
     */
    private final MutableLiveData<Event<Boolean>> mNoMoreDataEvent = new MutableLiveData<>();

    /**
     * Flat list of mixed item types for the screen; plain Object instances are inserted between
     * groups, so item positions depend on the exact order in which loadItems adds things.
     */
    protected List<Object> mDataSet = new ArrayList<>();
    /**
     * Next playlist page to request; a refresh resets it to 0 and each delivered list increments
     * it.
     */
    private int pageCurrent = 0;
    /**
     * Value 1 means the server reported more playlists; any other value makes loadMoreItems stop
     * and report no more data.
     */
    private int mHasMore = 1;

    /**
     * Latest model emitted by loadOtherPlaylist; null until its first emission, which is why every
     * getter below checks it.
     */
    private OtherPlaylistModel otherPlaylistModel;

    public DiscoveryViewModel(@NonNull Application application, MyMusicRepository dataRepository) {
        super(application, dataRepository);
    }

    /**
     * Deferred so the preference read and parsing happen at subscription time, on the subscriber's
     * thread. A cached model is used only when it is present and has at least one carousel entry;
     * otherwise a fixed model with five carousel items and three chart entries is built, and it is
     * not written to the cache here.
     */
    public Maybe<OtherPlaylistModel> preLoadData() {
        return Maybe.defer(()-> {
            Gson gson = new Gson();
            Type type = new TypeToken<OtherPlaylistModel>(){}.getType();
            String cachedJson = PrefsUtils.getString("preload_data_discovery", null);
            if (cachedJson != null) {
                OtherPlaylistModel cached = gson.fromJson(cachedJson, type);
                if(cached != null && !cached.getSlideshowVOs().isEmpty()) {
                    return Maybe.just(cached);
                }
            }
            OtherPlaylistModel model = new OtherPlaylistModel();

            String[] titles = new String[]{"乃木坂46 『ジコチューで行こう！』", "back number -「大不正解」Music Video (映画『銀魂2 掟は破るためにこそある』主題歌)",
                    "DA PUMP / U.S.A.", "星野源 - アイデア【Music Video】/ Gen Hoshino - IDEA", "Nissy(西島隆弘) / 「トリコ」Music Video"};

            String[] headPics = new String[]{"https://i.ytimg.com/vi/7eoiyP4kaAQ/hqdefault.jpg", "https://i.ytimg.com/vi/vwKo-Uj2fT4/hqdefault.jpg",
                    "https://i.ytimg.com/vi/sr--GVIoluU/hqdefault.jpg", "https://i.ytimg.com/vi/RlUb2F-zLxw/hqdefault.jpg",
                    "https://i.ytimg.com/vi/w1yr9fMa-jE/hqdefault.jpg"};
            String[] songIds = new String[]{"7eoiyP4kaAQ", "vwKo-Uj2fT4", "sr--GVIoluU", "RlUb2F-zLxw", "w1yr9fMa-jE"};
            List<OtherPlaylistModel.SlideShowVO> singles = new ArrayList<>();
            // The three arrays are read with the same index and titles.length bounds the loop, so
            // they must keep the same length and matching order.
            for(int i = 0; i < titles.length; i++) {
                singles.add(new OtherPlaylistModel.SlideShowVO(0,
                        headPics[i], titles[i], songIds[i]));
            }

            model.setSlideshowVOs(singles);

            YYPlaylistInfo hotSongList = new YYPlaylistInfo("熱門歌曲", "ddf8d0cda73941fa911614c8b3821a1bzh_tw",
                    "https://i.kfs.io/album/global/49685758,0v1/fit/500x500.jpg",46, 0);
            YYPlaylistInfo newSongList = new YYPlaylistInfo("最新歌曲", "b3e67f606ec84a9c976da8adc6065c29zh_tw",
                    "https://i.kfs.io/album/global/50335106,1v1/fit/500x500.jpg",43, 0);

            YYPlaylistInfo weekTopList = new YYPlaylistInfo("本週TOP20", "23d1451f98624867811fb00227013115zh_tw",
                    "https://i.kfs.io/album/global/47536865,0v1/fit/500x500.jpg", 20, 0);
            model.setHotSongList(hotSongList);
            model.setNewSongList(newSongList);
            model.setWeekTopList(weekTopList);

            return Maybe.just(model);
        });
    }



    /**
     * Writes the model as JSON under the same key preLoadData reads, so the next load starts from
     * the most recent remote result.
     */
    private void cachePreLoadData(OtherPlaylistModel source) {
        Gson gson = new Gson();
        PrefsUtils.putString("preload_data_discovery", gson.toJson(source));
    }

    /**
     * fetch other playlists
     */
    public Flowable<List<OtherPlaylistModel.SlideShowVO>> loadOtherPlaylist() {
        // Keeps only the first non-null remote model and caches it as a side effect before passing
        // it on.
        Maybe<OtherPlaylistModel> fetchRemote = mDataRepository.getOtherPlaylists()
                .filter(playlist -> playlist != null)
                .firstElement()
                .doOnSuccess(this::cachePreLoadData);

        // concat subscribes to the remote request only after the local model has emitted, so
        // subscribers get up to two lists in order: local first, then remote. Each emission
        // overwrites otherPlaylistModel before being mapped to its carousel list. subscribeOn(io)
        // moves the preference read and parsing off the main thread; there is no observeOn, so the
        // caller picks the delivery thread.
        return Maybe.concat(preLoadData(), fetchRemote)
                .doOnNext(model -> otherPlaylistModel = model)
                .map(OtherPlaylistModel::getSlideshowVOs)
                .subscribeOn(Schedulers.io());
    }

    /**
     * zip emits only once each of the four requests has produced a value, and an error in any of
     * them reaches onError. A refresh only resets the page counter; mDataSet is cleared when the
     * result arrives. Tracks, genres and singers always start at offset 0; only playlists use
     * pageCurrent.
     */
    public void loadItems(boolean refresh) {
        if (refresh) {
            pageCurrent = 0;
        }
        Flowable.zip(mDataRepository.freeMp3Tracks(0, 3),
                mDataRepository.getGenres(0, MAX_RESULTS_GENRE),
                mDataRepository.getSingers(0, MAX_RESULTS_ARTIST),
                mDataRepository.getPlaylists(pageCurrent, MAX_RESULTS_PLAYLIST),
                (tracks, genres, singers, playlists) -> {
                    List<Object> newDataSet = new ArrayList<>();

                    // This order fixes adapter positions: marker, the whole genres result as one
                    // item, marker, each artist, marker, the tracks, marker, then each playlist.
                    newDataSet.add(new Object());
                    newDataSet.add(genres);
                    newDataSet.add(new Object());

                    List<SingerModel.ArtistsBean> artists = singers.getArtists();
                    // Shuffles the artists list from the singers result in place, so artist order
                    // changes on every load.
                    Collections.shuffle(artists);
                    newDataSet.addAll(artists);
                    newDataSet.add(new Object());

                    List<YYPlaylist.SongsBean> songs = tracks.getSongs();
                    // YYPlaylist.SongsBean-> MusicEntity
                    List<MusicEntity> musicItems = new ArrayList<>();

                    // With no tracks, three placeholder objects take the place of the three
                    // requested track rows, so the section keeps its size; an empty result still
                    // gives marker, three placeholders, marker.
                    if (songs == null || songs.isEmpty() ) {
                        newDataSet.add(new Object());
                        newDataSet.add(new Object());
                        newDataSet.add(new Object());
                    } else {
                        for (YYPlaylist.SongsBean item : songs) {
                            musicItems.add(new MusicEntity(item));
                        }
                    }

                    newDataSet.addAll(musicItems);
                    newDataSet.add(new Object());
                    // Recorded inside the zipper so that onNext, which runs later on the main
                    // thread, reads the value for this same page.
                    mHasMore = playlists.getHasMore();
                    newDataSet.addAll(playlists.getSong_lists());
                    return newDataSet;
                }).onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                // The assembled list is appended by onNext through addItemList(..., false), so
                // clearing here, on the main thread just before it, is what makes a reload replace
                // the page instead of appending to it.
                .doOnNext(newDataSet -> mDataSet.clear())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(fetchDataSubscriber());
    }

    /**
     * Loads only the next playlist page. When mHasMore is not 1, no request is made and true is
     * set synchronously with setValue, which LiveData allows only on the main thread.
     */
    public void loadMoreItems() {
        Flowable<List<Object>> loadMoreFlowable;
        if (mHasMore == 1) {
            loadMoreFlowable = mDataRepository.getPlaylists(pageCurrent, MAX_RESULTS_PLAYLIST)
                    .map(newPlaylists -> {
                        // Updated inside map, before onNext reads it, so the no-more-data event
                        // matches this page.
                        mHasMore = newPlaylists.getHasMore();
                        return new ArrayList<>(newPlaylists.getSong_lists());
                    });
        } else {
            mNoMoreDataEvent.setValue(new Event<>(true));
            return;
        }

        loadMoreFlowable.onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(fetchDataSubscriber());
    }

    /**
     * Requests a single item and never requests more, so only the first list a source emits
     * reaches onNext. onNext counts the page, appends without clearing, posts whether more remain
     * and sets success; onError sets the error layout and leaves mDataSet unchanged.
     */
    public Subscriber<List<Object>> fetchDataSubscriber() {
        return new Subscriber<List<Object>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(1);
            }

            @Override
            public void onNext(List<Object> newItems) {
                // Counted per delivered list: after the first page from loadItems, pageCurrent is
                // 1, so loadMoreItems asks for page 1.
                pageCurrent++;
                addItemList(newItems, false);

                if (mHasMore == 1) {
                    mNoMoreDataEvent.postValue(new Event<>(false));
                } else {
                    mNoMoreDataEvent.postValue(new Event<>(true));
                }

                layoutStatus.setValue(LayoutStatus.STATUS_SUCCESS);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                layoutStatus.setValue(LayoutStatus.STATUS_ERROR);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Null input is ignored and posts no notification; when clean is false the items are appended
     * to the current set. Every non-null call posts a change event.
     */
    public void addItemList(List<?> items, boolean clean) {
        if (items == null) {
            return;
        }
        if (clean) {
            mDataSet.clear();
        }

        mDataSet.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Each call wraps the stored info in a new PlaylistEntity, and returns null until
     * loadOtherPlaylist has emitted a model with this chart.
     */
    public PlaylistEntity getHotPlaylist() {
        if (otherPlaylistModel == null || otherPlaylistModel.getHotSongList() == null)
            return null;
        return new PlaylistEntity(otherPlaylistModel.getHotSongList());
    }

    public PlaylistEntity getLatestPlaylist() {
        if (otherPlaylistModel == null || otherPlaylistModel.getNewSongList() == null)
            return null;
        return new PlaylistEntity(otherPlaylistModel.getNewSongList());
    }

    public PlaylistEntity getWeekTopList() {
        if (otherPlaylistModel == null || otherPlaylistModel.getWeekTopList() == null)
            return null;
        return new PlaylistEntity(otherPlaylistModel.getWeekTopList());
    }

    public OtherPlaylistModel getOtherPlaylistModel() {
        return otherPlaylistModel;
    }

    /**
     * Returns null when the model or its carousel list is missing or when position is at or past
     * the end of the list.
     */
    public OtherPlaylistModel.SlideShowVO getCarouselItemAt(int position) {
        if (otherPlaylistModel == null || (otherPlaylistModel.getSlideshowVOs() == null
                || position >= otherPlaylistModel.getSlideshowVOs().size()))
            return null;
        return otherPlaylistModel.getSlideshowVOs().get(position);
    }

    /**
     * Returns the live list itself, which fetchDataSubscriber mutates on the main thread.
     */
    public List<Object> getDataSet() {
        return mDataSet;
    }

    public MutableLiveData<Event<Boolean>> getNoMoreDataEvent() {
        return mNoMoreDataEvent;
    }

    public MutableLiveData<Event<Object>> getNotifyDataSetChangedEvent() {
        return mNotifyDataSetChangedEvent;
    }

    /**
     * postValue may be called from any thread; several posts made before the main thread runs can
     * merge into one delivery.
     */
    public void notifyDataSetChanged() {
        mNotifyDataSetChangedEvent.postValue(new Event<>(new Object()));
    }
}
