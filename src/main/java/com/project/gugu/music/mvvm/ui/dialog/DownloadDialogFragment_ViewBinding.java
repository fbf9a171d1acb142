/*
 * Binds the download dialog's views into its fields and sends taps on the error panel, the set
 * button and the cancel button to its onClick, each through a debouncing listener. The constructor
 * does the lookups, throwing if a required view is missing, and keeps the three clickable views so
 * that unbind can detach their listeners. unbind clears every field the constructor set and may
 * run only once.
 */
package com.project.gugu.music.mvvm.ui.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class DownloadDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind. unbind uses its null state to reject a second
   * call.
   */
  private DownloadDialogFragment target;

  private View errorLayoutView;

  private View btnSetView;

  private View btnCancelView;

  @UiThread
  public DownloadDialogFragment_ViewBinding(final DownloadDialogFragment target, View source) {
    this.target = target;

    target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", LinearLayout.class);
    View view;
    // The error panel is both a bound field and a click target, so it is looked up once and then
    // cast to LinearLayout.
    view = Utils.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout' and method 'onClick'");
    target.mErrorLayout = Utils.castView(view, R.id.error_layout, "field 'mErrorLayout'", LinearLayout.class);
    errorLayoutView = view;
    // Debouncing drops a click that arrives right after another, so a quick double tap on retry or
    // download reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", LinearLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'adContainer'", FrameLayout.class);
    // The two buttons have no fields. Only their listeners are attached, and the views are kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
    btnSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadDialogFragment target = this.target;
    // A second call throws here. The fragment avoids that by nulling its unbinder after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVideoTitle = null;
    target.mRecyclerView = null;
    target.mLoadLayout = null;
    target.mErrorLayout = null;
    target.ll_content = null;
    target.adContainer = null;

    // Removing the listeners drops the views' hold on the fragment, since each listener captures
    // it.
    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
    btnSetView.setOnClickListener(null);
    btnSetView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
