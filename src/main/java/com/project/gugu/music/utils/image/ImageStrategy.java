package com.project.gugu.music.utils.image;

import java.util.List;

import org.schabi.newpipe.extractor.Image;

/**
 * Picks which of the extractor's thumbnail sizes the app stores and shows.
 */
public final class ImageStrategy {

    private ImageStrategy() {
    }

    /**
     * The URL of the tallest image (an image of unknown height counts as the smallest), or null
     * when there is no image, as one string for a database column.
     */
    public static String imageListToDbUrl(List<Image> images) {
        Image best = null;
        if (images != null) {
            for (Image image : images) {
                if (best == null || image.getHeight() > best.getHeight()) {
                    best = image;
                }
            }
        }
        return best == null ? null : best.getUrl();
    }
}
