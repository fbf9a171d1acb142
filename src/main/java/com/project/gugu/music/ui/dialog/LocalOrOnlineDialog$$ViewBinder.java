package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.project.gugu.music.R;

/**
 * Binds the title and list fields, and routes clicks from the set and cancel buttons to onClick.
 */
public class LocalOrOnlineDialog$$ViewBinder<T extends LocalOrOnlineDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LocalOrOnlineDialog> implements Unbinder {
    protected T target;

    private View view2131296351;

    private View view2131296339;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
      target.listView = finder.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
      view2131296351 = finder.findRequiredView(source, R.id.btn_set, "method 'onClick'");
      // DebouncingOnClickListener drops clicks that arrive before its posted re-enable, so a
      // double tap confirms once.
      view2131296351.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view2131296339 = finder.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
      view2131296339.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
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
}
