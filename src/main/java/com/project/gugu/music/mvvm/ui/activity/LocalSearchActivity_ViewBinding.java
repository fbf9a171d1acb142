/*
 * Binds the three view fields of LocalSearchActivity by id and clears them again on unbind.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class LocalSearchActivity_ViewBinding implements Unbinder {
  private LocalSearchActivity target;

  /**
   * Uses the window's decor view as the root searched for the ids, so the activity's content must
   * be set before this runs.
   */
  public LocalSearchActivity_ViewBinding(LocalSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalSearchActivity_ViewBinding(LocalSearchActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.floating_search_view, "field 'searchView'", FloatingSearchView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.results_panel = Utils.findRequiredViewAsType(source, R.id.results_panel, "field 'results_panel'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LocalSearchActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.mRecyclerView = null;
    target.results_panel = null;
  }
}
