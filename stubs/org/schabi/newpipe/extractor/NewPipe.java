package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;

/**
 * Stand-in for the NewPipe extractor's entry point (the extractor is not served by any registry
 * here). It keeps the Downloader the app hands over; every fetch of the stand-in goes through it.
 */
public class NewPipe {

    private static Downloader downloader;

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }
}
