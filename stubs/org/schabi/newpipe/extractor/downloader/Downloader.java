package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

/**
 * Stand-in for the NewPipe extractor's Downloader (not served): the HTTP client the app supplies
 * (its DownloaderImpl); the stand-in extractor does every request through it.
 */
public abstract class Downloader {

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url));
    }

    public abstract Response execute(Request request) throws IOException;
}
