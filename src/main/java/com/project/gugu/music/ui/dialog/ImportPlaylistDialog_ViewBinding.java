/*
 * Connects ImportPlaylistDialog's view fields and its click handler to the layout. The constructor
 * looks up each required view by id, checks its type and assigns it, then routes the three
 * buttons' clicks to target.onClick. unbind reverses all of this, and it may be called only once.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ImportPlaylistDialog_ViewBinding implements Unbinder {
  private ImportPlaylistDialog target;

  private View viewBtnChangeAccount;

  private View viewBtnSet;

  private View viewBtnCancel;

  public ImportPlaylistDialog_ViewBinding(ImportPlaylistDialog target) {
    // Uses the window's decor view as the root, so it must run after the content view has been
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public ImportPlaylistDialog_ViewBinding(final ImportPlaylistDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // name is used in that error message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.rl_result = Utils.findRequiredViewAsType(source, R.id.rl_result, "field 'rl_result'", RelativeLayout.class);
    target.avi_loading = Utils.findRequiredViewAsType(source, R.id.avi_loading, "field 'avi_loading'", AVLoadingIndicatorView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_change_account, "method 'onClick'");
    // The button views are kept so that unbind can detach their listeners.
    viewBtnChangeAccount = view;
    // The debouncing listener drops a click that closely follows another, so one tap cannot run
    // onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
    viewBtnSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ImportPlaylistDialog target = this.target;
    // Nulling target before clearing the views makes a second unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.rl_result = null;
    target.avi_loading = null;
    target.listView = null;

    viewBtnChangeAccount.setOnClickListener(null);
    viewBtnChangeAccount = null;
    viewBtnSet.setOnClickListener(null);
    viewBtnSet = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
