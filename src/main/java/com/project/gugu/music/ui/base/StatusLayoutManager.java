package com.project.gugu.music.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.project.gugu.music.R;

/**
 * Switches one content view between its loading, empty, error and success (the content itself)
 * states. The content is put into a frame, in its place in its parent, with the three state views
 * over it; only one of the four shows at a time. A tap on the empty or error view calls the retry
 * action.
 */
public class StatusLayoutManager {

    private final View mContent;
    private final View mLoading;
    private final View mEmpty;
    private final View mError;
    private final boolean mContentHostsStates;

    /** A content view without a parent (a fragment's root) must be a ViewGroup: the states go in it. */
    public StatusLayoutManager(View content, Runnable onRetry) {
        mContent = content;
        ViewGroup host;
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            host = new FrameLayout(content.getContext());
            host.setId(R.id.uibase_status_frame);
            host.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(host, index, params);
        } else {
            host = (ViewGroup) content;
        }
        mContentHostsStates = host == content;
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        mLoading = inflater.inflate(R.layout.layout_status_loading, host, false);
        mEmpty = inflater.inflate(R.layout.layout_status_empty, host, false);
        mError = inflater.inflate(R.layout.layout_status_error, host, false);
        host.addView(mLoading);
        host.addView(mEmpty);
        host.addView(mError);
        View.OnClickListener retry = v -> {
            if (onRetry != null) onRetry.run();
        };
        mEmpty.setOnClickListener(retry);
        mError.setOnClickListener(retry);
        showSuccessLayout();
    }

    public void showLoadingLayout() {
        show(mLoading);
    }

    public void showEmptyLayout() {
        show(mEmpty);
    }

    public void showErrorLayout() {
        show(mError);
    }

    public void showSuccessLayout() {
        show(mContent);
    }

    private void show(View state) {
        mLoading.setVisibility(state == mLoading ? View.VISIBLE : View.GONE);
        mEmpty.setVisibility(state == mEmpty ? View.VISIBLE : View.GONE);
        mError.setVisibility(state == mError ? View.VISIBLE : View.GONE);
        // Hidden, the content keeps its size, so a list does not lose its place. A content that
        // hosts the state views stays shown: they cover it.
        if (!mContentHostsStates) {
            mContent.setVisibility(state == mContent ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
