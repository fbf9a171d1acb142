/*
 * Loading starts when the footer is bound in the Complete state, not, as in the library, when
 * scrolling comes within a preload count of the end; loadMoreEnd has no option to hide the footer.
 */
package com.chad.library.adapter.base.module;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;

/**
 * Stand-in for BRVAH's BaseLoadMoreModule (not served by any registry here): once a listener is
 * set, the adapter ends with a footer row. When that row is shown in the Complete state the module
 * switches to Loading and calls the listener for the next page; a Fail footer retries on a tap; an
 * End footer says there is no more.
 */
public class BaseLoadMoreModule {

    private final BaseQuickAdapter<?, ?> adapter;
    private OnLoadMoreListener listener;
    private LoadMoreStatus status = LoadMoreStatus.Complete;

    public BaseLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        boolean had = isEnabled();
        this.listener = listener;
        if (had != isEnabled()) adapter.notifyDataSetChanged();
    }

    public boolean isEnabled() {
        return listener != null;
    }

    /** Shows the loading footer; the listener is not called (the caller is already loading). */
    public void loadMoreToLoading() {
        setStatus(LoadMoreStatus.Loading);
    }

    public void loadMoreComplete() {
        setStatus(LoadMoreStatus.Complete);
    }

    public void loadMoreFail() {
        setStatus(LoadMoreStatus.Fail);
    }

    public void loadMoreEnd() {
        setStatus(LoadMoreStatus.End);
    }

    private void setStatus(LoadMoreStatus status) {
        if (this.status == status) return;
        this.status = status;
        RecyclerView recyclerView = adapter.getRecyclerView();
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            recyclerView.post(this::refreshFooter);
        } else {
            refreshFooter();
        }
    }

    private void refreshFooter() {
        if (isEnabled() && adapter.getItemCount() > 0) adapter.notifyItemChanged(adapter.getItemCount() - 1);
    }

    private void requestMore() {
        if (listener == null || status == LoadMoreStatus.Loading || status == LoadMoreStatus.End) return;
        status = LoadMoreStatus.Loading;
        refreshFooter();
        listener.onLoadMore();
    }

    /**
     * The footer is built in code with fixed English texts, unlike the library's default load-more
     * view, which inflates a layout.
     */
    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progress = new ProgressBar(context);
        progress.setLayoutParams(new LinearLayout.LayoutParams(pad * 2, pad * 2));
        footer.addView(progress);
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        footer.addView(text);
        footer.setOnClickListener(v -> {
            if (status == LoadMoreStatus.Fail || status == LoadMoreStatus.Complete) requestMore();
        });
        return footer;
    }

    public void bind(View footer) {
        ViewGroup group = (ViewGroup) footer;
        group.getChildAt(0).setVisibility(status == LoadMoreStatus.Loading ? View.VISIBLE : View.GONE);
        ((TextView) group.getChildAt(1)).setText(status == LoadMoreStatus.Loading ? "Loading…"
                : status == LoadMoreStatus.Fail ? "Loading failed, tap to retry"
                : status == LoadMoreStatus.End ? "No more data" : "Load more");
        if (status == LoadMoreStatus.Complete) footer.post(() -> {
            if (status == LoadMoreStatus.Complete) requestMore();
        });
    }
}
