package com.project.gugu.music.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Single;

import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Rx wrappers around the NewPipe extractor. Each call runs when subscribed; the caller picks the
 * scheduler. Playlist infos are kept in a small cache that forceLoad bypasses (and then refills).
 */
public final class ExtractorHelper {

    private static final int CACHE_SIZE = 50;

    private static final Map<String, PlaylistInfo> sPlaylistCache =
            new LinkedHashMap<String, PlaylistInfo>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, PlaylistInfo> eldest) {
                    return size() > CACHE_SIZE;
                }
            };

    private ExtractorHelper() {
    }

    public static Single<PlaylistInfo> getPlaylistInfo(final int serviceId, final String url,
                                                       boolean forceLoad) {
        final String key = serviceId + ":" + url;
        Single<PlaylistInfo> load = Single.fromCallable(() -> PlaylistInfo.getInfo(serviceId, url))
                .doOnSuccess(info -> {
                    synchronized (sPlaylistCache) {
                        sPlaylistCache.put(key, info);
                    }
                });
        if (forceLoad) {
            return load;
        }
        return Single.defer(() -> {
            PlaylistInfo cached;
            synchronized (sPlaylistCache) {
                cached = sPlaylistCache.get(key);
            }
            return cached != null ? Single.just(cached) : load;
        });
    }

    public static Single<InfoItemsPage<StreamInfoItem>> getMorePlaylistItems(final int serviceId,
                                                                             final String url,
                                                                             final Page nextPage) {
        return Single.fromCallable(() -> PlaylistInfo.getMoreItems(serviceId, url, nextPage));
    }
}
