package com.project.gugu.music.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose content switches between loading, empty, error and success layouts, and which
 * loads lazily: onLazyLoad runs once per view, when the page is first resumed while visible to the
 * user (a ViewPager's current page). A tap on the empty or error layout calls reloadContent.
 */
public abstract class BaseStateFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();

    protected StatusLayoutManager statusLayoutManager;
    private boolean mLazyLoaded;

    /** Wraps this view (part of the fragment's layout) with the state layouts. */
    protected void setupStatusLayoutManager(View contentView) {
        statusLayoutManager = new StatusLayoutManager(contentView, this::reloadContent);
    }

    /** Loads the content for the first time; the views exist by then. */
    protected abstract void onLazyLoad();

    /** Starts loading; with animate the loading layout is shown meanwhile. */
    protected void startLoading(boolean animate) {
        if (animate) showLoadingLayout();
    }

    /** Loads the content again, e.g. after an error. */
    public void reloadContent() {
        startLoading(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) tryLazyLoad();
    }

    @SuppressWarnings("deprecation")
    private void tryLazyLoad() {
        if (mLazyLoaded || getView() == null || !getUserVisibleHint()) return;
        mLazyLoaded = true;
        onLazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLazyLoaded = false;
    }

    public void showLoadingLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showLoadingLayout();
    }

    public void showEmptyLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showEmptyLayout();
    }

    public void showErrorLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showErrorLayout();
    }

    public void showSuccessLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showSuccessLayout();
    }
}
