package com.chad.library.adapter.base.listener;

/** Stand-in for BRVAH's load-more listener (not served by any registry here): asks for the next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
