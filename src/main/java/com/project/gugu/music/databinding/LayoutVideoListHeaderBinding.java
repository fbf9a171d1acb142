/*
 * Gives typed access to the video-list header layout's ConstraintLayout root and its three image
 * views, found once and kept in final fields. Both inflate methods build the view from the header
 * layout and hand it to bind, which callers may also use on a view they inflated themselves. bind
 * looks the images up in a fixed order and throws on the first one that is absent, so every field
 * of a returned binding is non-null.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.project.gugu.music.R;

public final class LayoutVideoListHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAcr;

  @NonNull
  public final ImageView ivBrandYoutube;

  @NonNull
  public final ImageView ivEq;

  private LayoutVideoListHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAcr, @NonNull ImageView ivBrandYoutube, @NonNull ImageView ivEq) {
    this.rootView = rootView;
    this.ivAcr = ivAcr;
    this.ivBrandYoutube = ivBrandYoutube;
    this.ivEq = ivEq;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so layout params on the header's root tag are not applied and the caller
    // must attach the returned view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater neither adds nor returns the parent; the view is
    // attached separately below only when asked for, keeping bind's argument the header root
    // itself.
    View root = inflater.inflate(R.layout.layout_video_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, because the constructor call casts it; any other root
   * type throws ClassCastException after the lookups pass.
   */
  @NonNull
  public static LayoutVideoListHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.iv_acr;
      ImageView ivAcr = ViewBindings.findChildViewById(rootView, id);
      if (ivAcr == null) {
        break missingId;
      }

      id = R.id.iv_brand_youtube;
      ImageView ivBrandYoutube = ViewBindings.findChildViewById(rootView, id);
      if (ivBrandYoutube == null) {
        break missingId;
      }

      id = R.id.iv_eq;
      ImageView ivEq = ViewBindings.findChildViewById(rootView, id);
      if (ivEq == null) {
        break missingId;
      }

      return new LayoutVideoListHeaderBinding((ConstraintLayout) rootView, ivAcr, ivBrandYoutube,
          ivEq);
    }
    // id holds whichever of the three IDs was last assigned before the break, which is the missing
    // view; the resource name makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
