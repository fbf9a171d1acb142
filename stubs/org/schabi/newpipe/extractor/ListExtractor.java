package org.schabi.newpipe.extractor;

import java.util.List;

/**
 * Stand-in for the NewPipe extractor's ListExtractor (not served): only its page type, one page of
 * items plus the address of the page after it.
 */
public abstract class ListExtractor {

    public static class InfoItemsPage<T extends InfoItem> {

        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public Page getNextPage() {
            return nextPage;
        }
    }
}
