package com.project.gugu.music.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the layout_status_empty layout (an include of GenreListFragmentBinding); it has no child
 * views with ids.
 */
public final class LayoutStatusEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutStatusEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStatusEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new LayoutStatusEmptyBinding((LinearLayout) rootView);
  }
}
