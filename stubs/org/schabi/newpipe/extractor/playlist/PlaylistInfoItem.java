package org.schabi.newpipe.extractor.playlist;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;

import java.util.List;

/**
 * Stand-in for the NewPipe extractor's PlaylistInfoItem (not served): a playlist entry of a list.
 */
public class PlaylistInfoItem extends InfoItem {

    public PlaylistInfoItem(String name, String url, List<Image> thumbnails) {
        super(name, url, thumbnails);
    }
}
