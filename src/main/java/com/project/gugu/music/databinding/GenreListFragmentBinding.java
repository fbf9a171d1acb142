/*
 * Inflates or wraps the genre list screen's view tree and keeps direct references to its recycler
 * view and to the bindings of its empty, error and loading includes. inflate builds the tree and
 * passes it to bind. bind resolves the children by ID in a fixed order and constructs the binding
 * only when all four are found. getRoot returns the top of the tree for the caller to display.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.project.gugu.music.R;

/**
 * Binds the genre_list_fragment layout: the genre list and its three state overlays. Once
 * construction succeeds, every view field is non-null.
 */
public final class GenreListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LayoutStatusEmptyBinding layoutEmpty;

  @NonNull
  public final LayoutStatusErrorBinding layoutError;

  @NonNull
  public final LayoutStatusLoadingBinding layoutLoading;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so bind is the only path to an instance, and it calls this only after every lookup
   * has succeeded.
   */
  private GenreListFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutStatusEmptyBinding layoutEmpty, @NonNull LayoutStatusErrorBinding layoutError,
      @NonNull LayoutStatusLoadingBinding layoutLoading, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.layoutEmpty = layoutEmpty;
    this.layoutError = layoutError;
    this.layoutLoading = layoutLoading;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenreListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params. With true, inflate would
    // return parent rather than the inflated root, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.genre_list_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenreListFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its ID.
    int id;
    // Any break jumps past the return to the throw below; id still holds the ID that was just
    // tried.
    missingId: {
      id = R.id.layout_empty;
      View layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }
      // Each include is bound as soon as it is found; its own bind throws ClassCastException
      // unless the include's root is a LinearLayout.
      LayoutStatusEmptyBinding binding_layoutEmpty = LayoutStatusEmptyBinding.bind(layoutEmpty);

      id = R.id.layout_error;
      View layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }
      LayoutStatusErrorBinding binding_layoutError = LayoutStatusErrorBinding.bind(layoutError);

      id = R.id.layout_loading;
      View layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }
      LayoutStatusLoadingBinding binding_layoutLoading = LayoutStatusLoadingBinding.bind(layoutLoading);

      id = R.id.recycler_view;
      // The generic lookup casts the result to RecyclerView, so a view with this ID of another
      // type throws ClassCastException.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout, or this cast throws ClassCastException.
      return new GenreListFragmentBinding((FrameLayout) rootView, binding_layoutEmpty,
          binding_layoutError, binding_layoutLoading, recyclerView);
    }
    // getResourceName gives the full form, e.g. "com.project.gugu.music:id/layout_error" when the
    // error include is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
