package com.chad.library.adapter.base.loadmore;

/** Stand-in for BRVAH's load-more status (not served by any registry here). */
public enum LoadMoreStatus {
    Complete, Loading, Fail, End
}
