/*
 * Copies seven views of MainActivity's inflated layout into the activity's fields, and clears them
 * all again in unbind. The constructor must run after the layout is in place, since each lookup
 * searches the given source view; unbind hands the fields back to null so the activity keeps no
 * views after its layout is gone.
 */
package com.project.gugu.music.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.project.gugu.music.R;
import com.zhouwei.mzbanner.MZBannerView;

/**
 * Binds the main screen's navigation bar, toolbar, pager, title, search bar, shadow and banner.
 * Every id is required, so a layout missing one fails while binding.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Kept only so unbind can reach the activity; a null here marks a binding whose fields are
    // already cleared.
    this.target = target;

    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", BottomNavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvSearchbar = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearchbar'", TextView.class);
    // The shadow is stored as a plain View, so no type check is made for it.
    target.toolbar_shadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbar_shadow'");
    target.mMZBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mMZBanner'", MZBannerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // unbind may be called only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so a second unbind hits the check above.
    this.target = null;

    target.navView = null;
    target.toolbar = null;
    target.viewPager = null;
    target.tvTitle = null;
    target.tvSearchbar = null;
    target.toolbar_shadow = null;
    target.mMZBanner = null;
  }
}
