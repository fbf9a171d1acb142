package com.project.gugu.music.ui.customview.footer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * The list footer that shows the paging state: a spinner while a page loads, "no more data" after
 * the last page, and nothing while more can be loaded or the list is empty.
 */
public class LoadMoreFooterView extends FrameLayout implements SwipeMenuRecyclerView.LoadMoreView {

    private final ProgressBar mProgress;
    private final TextView mMessage;

    public LoadMoreFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_load_more_footer, this, true);
        mProgress = findViewById(R.id.footer_progress);
        mMessage = findViewById(R.id.footer_message);
        setVisibility(GONE);
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        mProgress.setVisibility(VISIBLE);
        mMessage.setText(R.string.uibase_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        if (dataEmpty || hasMore) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mProgress.setVisibility(View.GONE);
        mMessage.setText(R.string.uibase_no_more_data);
    }
}
