package org.schabi.newpipe.extractor;

/**
 * Stand-in for the NewPipe extractor's Image (not served): one thumbnail URL and its height in
 * pixels (-1 when the site does not say).
 */
public class Image {

    private final String url;
    private final int height;

    public Image(String url, int height) {
        this.url = url;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }
}
