package org.schabi.newpipe.extractor.downloader;

/**
 * Stand-in for the NewPipe extractor's downloader Request (not served): an HTTP method and URL.
 */
public class Request {

    private final String httpMethod;
    private final String url;

    public Request(String httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
    }

    public String httpMethod() {
        return httpMethod;
    }

    public String url() {
        return url;
    }
}
