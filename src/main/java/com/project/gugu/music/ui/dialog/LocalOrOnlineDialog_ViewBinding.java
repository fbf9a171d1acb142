package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

/**
 * Binds the title and list fields, and routes clicks from the set and cancel buttons to onClick.
 */
public class LocalOrOnlineDialog_ViewBinding implements Unbinder {
  private LocalOrOnlineDialog target;

  private View view2131296351;

  private View view2131296339;

  public LocalOrOnlineDialog_ViewBinding(final LocalOrOnlineDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    view2131296351 = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable, so a
    // double tap confirms once.
    view2131296351.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view2131296339 = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    view2131296339.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocalOrOnlineDialog target = this.target;
    // Unbinding is allowed once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.listView = null;

    // Removing the click listeners stops the button views from keeping the dialog reachable.
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;

    this.target = null;
  }
}
