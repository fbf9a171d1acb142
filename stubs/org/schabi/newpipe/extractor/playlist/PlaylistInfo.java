/*
 * Fetches a playlist's pages as JSON from a local site through the Downloader given to
 * NewPipe.init and turns each entry into a StreamInfoItem, unlike the real class, which extracts
 * them from the video service itself.
 */
package org.schabi.newpipe.extractor.playlist;

import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonObject;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ContentNotSupportedException;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NewPipe extractor's PlaylistInfo (not served): reads playlist pages from the
 * video-site stand-in (standin.VideoSiteHandler) at the URL in system property "standin.videosite".
 */
public class PlaylistInfo {

    private static final String SITE_PROPERTY = "standin.videosite";
    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private final List<StreamInfoItem> relatedItems;
    private final Page nextPage;

    private PlaylistInfo(List<StreamInfoItem> relatedItems, Page nextPage) {
        this.relatedItems = relatedItems;
        this.nextPage = nextPage;
    }

    public List<StreamInfoItem> getRelatedItems() {
        return relatedItems;
    }

    public Page getNextPage() {
        return nextPage;
    }

    public static PlaylistInfo getInfo(int serviceId, String url)
            throws IOException, ExtractionException {
        InfoItemsPage<StreamInfoItem> first = readPage(fetch(serviceId, url));
        return new PlaylistInfo(first.getItems(), first.getNextPage());
    }

    public static InfoItemsPage<StreamInfoItem> getMoreItems(int serviceId, String url, Page page)
            throws IOException, ExtractionException {
        if (!Page.isValid(page)) {
            throw new IllegalArgumentException("No next page of " + url);
        }
        return readPage(fetch(serviceId, page.getUrl()));
    }

    private static JsonObject fetch(int serviceId, String url)
            throws IOException, ExtractionException {
        // Only service id 0 is served; the real extractor also knows other services.
        if (serviceId != 0) {
            throw new ExtractionException("Unknown service id " + serviceId);
        }
        String site = System.getProperty(SITE_PROPERTY);
        if (site == null) {
            throw new ExtractionException("System property " + SITE_PROPERTY + " is not set");
        }
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) {
            throw new ExtractionException("NewPipe.init was not called");
        }
        // Any host is swapped for the local site, so real site addresses never leave the machine.
        String local = url.startsWith(site) ? url : url.replaceFirst("^https?://[^/]+", site);
        Response response = downloader.get(local);
        if (response.responseCode() == 404) {
            throw new ContentNotSupportedException("Not found: " + url);
        }
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " "
                    + response.responseMessage() + " for " + local);
        }
        try {
            return JsonParser.object().from(response.responseBody());
        } catch (JsonParserException e) {
            throw new ExtractionException("Unreadable answer for " + local + ": " + e.getMessage());
        }
    }

    private static InfoItemsPage<StreamInfoItem> readPage(JsonObject json) {
        List<StreamInfoItem> items = new ArrayList<>();
        for (Object o : json.getArray("items")) {
            JsonObject item = (JsonObject) o;
            List<Image> thumbnails = new ArrayList<>();
            for (Object t : item.getArray("thumbnails")) {
                JsonObject thumb = (JsonObject) t;
                thumbnails.add(new Image(thumb.getString("url"), thumb.getInt("height", -1)));
            }
            items.add(new StreamInfoItem(item.getString("name"), WATCH_URL + item.getString("id"),
                    thumbnails, item.getString("uploader"), item.getLong("duration", -1)));
        }
        String next = json.getString("nextPage", null);
        return new InfoItemsPage<>(items, next == null ? null : new Page(next));
    }
}
