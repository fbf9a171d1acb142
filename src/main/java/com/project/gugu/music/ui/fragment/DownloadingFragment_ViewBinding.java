package com.project.gugu.music.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Binds the task list, its refresh layout and the start-all and stop-all buttons, whose taps go to
 * DownloadingFragment.onClick.
 */
public class DownloadingFragment_ViewBinding implements Unbinder {
  private DownloadingFragment target;

  private View viewTvStartAll;

  private View viewTvStopAll;

  public DownloadingFragment_ViewBinding(final DownloadingFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // Both buttons are fields and click targets, so each is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_start_all, "field 'tvStartAll' and method 'onClick'");
    target.tvStartAll = Utils.castView(view, R.id.tv_start_all, "field 'tvStartAll'", TextView.class);
    viewTvStartAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_stop_all, "field 'tvStopAll' and method 'onClick'");
    target.tvStopAll = Utils.castView(view, R.id.tv_stop_all, "field 'tvStopAll'", TextView.class);
    viewTvStopAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DownloadingFragment target = this.target;
    // unbind may be called only once per binding; onDestroy calls it once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // setState checks these for null, so task callbacks after unbind change nothing.
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.tvStartAll = null;
    target.tvStopAll = null;

    viewTvStartAll.setOnClickListener(null);
    viewTvStartAll = null;
    viewTvStopAll.setOnClickListener(null);
    viewTvStopAll = null;
  }
}
