package com.chad.library.adapter.base.module;

/**
 * Stand-in for BRVAH's LoadMoreModule marker (not served by any registry here): an adapter that
 * implements it gets a {@link BaseLoadMoreModule} from getLoadMoreModule().
 */
public interface LoadMoreModule {
}
