package com.project.gugu.music.utils;

import io.reactivex.Single;

import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Rx wrappers around the NewPipe extractor. Each call runs when subscribed; the caller picks the
 * scheduler. Playlist infos are always loaded afresh (the only caller forces a load).
 */
public final class ExtractorHelper {

    private ExtractorHelper() {
    }

    public static Single<PlaylistInfo> getPlaylistInfo(final int serviceId, final String url,
                                                       boolean forceLoad) {
        return Single.fromCallable(() -> PlaylistInfo.getInfo(serviceId, url));
    }

    public static Single<InfoItemsPage<StreamInfoItem>> getMorePlaylistItems(final int serviceId,
                                                                             final String url,
                                                                             final Page nextPage) {
        return Single.fromCallable(() -> PlaylistInfo.getMoreItems(serviceId, url, nextPage));
    }
}
