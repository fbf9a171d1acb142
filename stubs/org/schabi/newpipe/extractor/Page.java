package org.schabi.newpipe.extractor;

/**
 * Stand-in for the NewPipe extractor's Page (not served): the address of the next page of a list.
 */
public class Page {

    private final String url;

    public Page(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static boolean isValid(Page page) {
        return page != null && page.url != null && !page.url.isEmpty();
    }
}
