/*
 * Declares the view references and the bindable item for the search-result row layout, and gives
 * static factories that either inflate that layout or wrap a view already inflated from it. Each
 * factory without a component argument forwards to its deprecated twin with the default component
 * from DataBindingUtil, so the layout id and the cast sit in one place per path. Subclasses must
 * implement setItem, while getItem only returns the stored field.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.R;

import org.schabi.newpipe.extractor.InfoItem;

public abstract class ItemSearchResultsBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final CardView imgCardView;

  @NonNull
  public final ImageView imgCover;

  @NonNull
  public final ImageView imgMore;

  @NonNull
  public final TextView textChannelTitle;

  @NonNull
  public final TextView textTitle;

  /**
   * Written only by the subclass's setItem. It may be null, and it stays null until an item is
   * set.
   */
  @Bindable
  protected InfoItem mItem;

  /**
   * _localFieldCount tells the base class how many observable fields it tracks. The view fields
   * are final and assigned exactly once here.
   */
  protected ItemSearchResultsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, CardView imgCardView, ImageView imgCover, ImageView imgMore,
      TextView textChannelTitle, TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.imgCardView = imgCardView;
    this.imgCover = imgCover;
    this.imgMore = imgMore;
    this.textChannelTitle = textChannelTitle;
    this.textTitle = textTitle;
  }

  public abstract void setItem(@Nullable InfoItem item);

  @Nullable
  public InfoItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot is passed straight through, so true adds the inflated row to root at once,
    // while false leaves attaching to the caller.
    return ViewDataBinding.<ItemSearchResultsBinding>inflateInternal(inflater, R.layout.item_search_results, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attaching, so the row gets no layout params from a
    // parent.
    return ViewDataBinding.<ItemSearchResultsBinding>inflateInternal(inflater, R.layout.item_search_results, null, false, component);
  }

  public static ItemSearchResultsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSearchResultsBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a binding for this layout id. The cast assumes the view really was
    // inflated from item_search_results.
    return (ItemSearchResultsBinding)bind(component, view, R.layout.item_search_results);
  }
}
