package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;

import java.util.List;

/**
 * Stand-in for the NewPipe extractor's StreamInfoItem (not served): a video entry of a list, with
 * its uploader and length in seconds.
 */
public class StreamInfoItem extends InfoItem {

    private final String uploaderName;
    private final long duration;

    public StreamInfoItem(String name, String url, List<Image> thumbnails, String uploaderName,
                          long duration) {
        super(name, url, thumbnails);
        this.uploaderName = uploaderName;
        this.duration = duration;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public long getDuration() {
        return duration;
    }
}
