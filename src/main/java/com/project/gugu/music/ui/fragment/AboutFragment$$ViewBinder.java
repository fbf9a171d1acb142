/*
 * Wires the about screen's views to its fragment: the unbinder's constructor fills the fragment's
 * icon and version-label fields and gives four clickable views debounced listeners that all call
 * the fragment's single onClick handler. The unbinder keeps its own references to those four views
 * so that unbind can detach their listeners later. Binding happens once in the constructor, and
 * unbind may run only once after it; a second call throws.
 */
package com.project.gugu.music.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.project.gugu.music.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The returned unbinder is the only holder of the listener views, so the caller must keep it
    // to detach them later.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the target and the four clicked views until unbind; a null target marks bindings as
   * already cleared.
   */
  protected static class InnerUnbinder<T extends AboutFragment> implements Unbinder {
    protected T target;

    private View shareView;

    private View rateView;

    private View faqView;

    private View privacyPolicyView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // One local is reused for each clickable view before it is stored in its own field.
      View view;
      // The description string names this binding in the error Butter Knife raises when the id is
      // absent or the view has another type.
      target.iv_icon = finder.findRequiredViewAsType(source, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
      target.tv_version_name = finder.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tv_version_name'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_share, "method 'onClick'");
      shareView = view;
      // The debouncing listener drops a click that arrives before the previous debounced click has
      // been handled, so a double tap starts one action.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_rate, "method 'onClick'");
      rateView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_faq, "method 'onClick'");
      faqView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_privacy_policy, "method 'onClick'");
      privacyPolicyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // The target is nulled at the end of unbind, so any second call fails here instead of
      // touching views already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iv_icon = null;
      target.tv_version_name = null;

      // Listeners are removed before the references are dropped, so the views no longer hold
      // listeners that capture the fragment.
      shareView.setOnClickListener(null);
      shareView = null;
      rateView.setOnClickListener(null);
      rateView = null;
      faqView.setOnClickListener(null);
      faqView = null;
      privacyPolicyView.setOnClickListener(null);
      privacyPolicyView = null;

      this.target = null;
    }
  }
}
