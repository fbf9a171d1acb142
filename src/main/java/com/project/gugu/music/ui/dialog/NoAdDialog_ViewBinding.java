/*
 * Keeps a NoAdDialog tied to its view. The constructor sets the title field and one click route,
 * and unbind removes both.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

/**
 * Binds the title and sends taps on the watch button to NoAdDialog.onClick.
 */
public class NoAdDialog_ViewBinding implements Unbinder {
  private NoAdDialog target;

  private View viewCmWatchButton;

  public NoAdDialog_ViewBinding(final NoAdDialog target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The watch button is only a click target, not a field of the dialog, so it is kept in
    // viewCmWatchButton for unbind to detach.
    view = Utils.findRequiredView(source, R.id.cm_watch_button, "method 'onClick'");
    viewCmWatchButton = view;
    // The debouncing listener drops a repeat tap until the next main-thread frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NoAdDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second call throws at the check above, while the rest of
    // this call still uses the local copy of target.
    this.target = null;

    target.tv_title = null;

    viewCmWatchButton.setOnClickListener(null);
    viewCmWatchButton = null;
  }
}
