/*
 * Typed binding for the base_list_frag layout, exposing its SwipeMenuRecyclerView. The inflate
 * overloads inflate the layout through ViewDataBinding with either the default component or one
 * passed in, and bind maps a root that is already inflated. Both paths end in the app's
 * DataBinderMapperImpl, which builds BaseListFragBindingImpl.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Binding for the base_list_frag layout: the list of a VMBaseListFragment. The layout has no
 * variables.
 */
public abstract class BaseListFragBinding extends ViewDataBinding {
  /**
   * Found by its id when the binding is created.
   */
  @NonNull
  public final SwipeMenuRecyclerView recyclerView;

  protected BaseListFragBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeMenuRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, as the other overloads without a component do.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BaseListFragBinding>inflateInternal(inflater, R.layout.base_list_frag, root, attachToRoot, component);
  }

  @NonNull
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseListFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated with no parent and not attached; the caller adds the root view itself.
    return ViewDataBinding.<BaseListFragBinding>inflateInternal(inflater, R.layout.base_list_frag, null, false, component);
  }

  /**
   * The view must be the root of an inflated base_list_frag layout.
   */
  public static BaseListFragBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BaseListFragBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper checks the root's tag and throws on a mismatch, so a view from another layout
    // fails here rather than binding wrongly.
    return (BaseListFragBinding)bind(component, view, R.layout.base_list_frag);
  }
}
