package org.schabi.newpipe.extractor;

import java.util.List;

/**
 * Stand-in for the NewPipe extractor's InfoItem (not served): a list entry with a name, the site's
 * URL and its thumbnails. It has both the older single-URL getter and the newer image list, since
 * the app's code uses both.
 */
public abstract class InfoItem {

    private final String name;
    private final String url;
    private final List<Image> thumbnails;

    protected InfoItem(String name, String url, List<Image> thumbnails) {
        this.name = name;
        this.url = url;
        this.thumbnails = thumbnails;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public List<Image> getThumbnails() {
        return thumbnails;
    }

    /** The first thumbnail's URL, or null when there is none. */
    public String getThumbnailUrl() {
        return thumbnails.isEmpty() ? null : thumbnails.get(0).getUrl();
    }
}
