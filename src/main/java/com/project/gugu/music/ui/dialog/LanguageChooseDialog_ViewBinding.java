/*
 * Wires a LanguageChooseDialog to its layout. The title and list view are looked up by id into the
 * dialog's fields, and taps on the set and cancel buttons both go to the dialog's onClick, which
 * tells them apart by the view it is given. unbind undoes this once, clearing the fields and
 * listeners.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class LanguageChooseDialog_ViewBinding implements Unbinder {
  private LanguageChooseDialog target;

  private View viewBtnSet;

  private View viewBtnCancel;

  public LanguageChooseDialog_ViewBinding(final LanguageChooseDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    // Looked up without a cast because only its click listener is needed. The quoted string names
    // the member in the exception thrown when the id is missing from the layout.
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
    LanguageChooseDialog target = this.target;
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
