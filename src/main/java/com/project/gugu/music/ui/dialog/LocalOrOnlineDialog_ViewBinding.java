/*
 * Connects a LocalOrOnlineDialog to its inflated layout. The constructor fills the dialog's title
 * and list fields by id and routes set and cancel taps to the one onClick method, which receives
 * the tapped view so it can tell the two apart.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class LocalOrOnlineDialog_ViewBinding implements Unbinder {
  private LocalOrOnlineDialog target;

  private View viewBtnSet;

  private View viewBtnCancel;

  public LocalOrOnlineDialog_ViewBinding(final LocalOrOnlineDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    viewBtnSet = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
    viewBtnSet.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    viewBtnCancel = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewBtnCancel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocalOrOnlineDialog target = this.target;
    // A second unbind throws here, since target is set to null at the end of the first. Until
    // then, the dialog's fields and both button listeners stay in place.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.listView = null;

    viewBtnSet.setOnClickListener(null);
    viewBtnSet = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;

    this.target = null;
  }
}
