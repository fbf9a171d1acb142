/*
 * Creates the binding object for an inflated data-binding layout of the app module. getDataBinder
 * picks the layout by id, checks the root's tag and builds the matching BindingImpl. The merged
 * mapper in androidx.databinding registers this mapper.
 */
package com.project.gugu.music;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.databinding.AdItemNormalListLayoutBindingImpl;
import com.project.gugu.music.databinding.BaseListFragBindingImpl;
import com.project.gugu.music.databinding.ItemSearchResultsBindingImpl;

/**
 * The app module's data-binding mapper: makes the *BindingImpl of each of its data-binding layouts.
 * A root whose tag is not its layout's "layout/<name>_0" was not inflated from that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // A root with no tag is refused before any layout is matched.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Each known layout either gets its binding or, on a wrong tag, an IllegalArgumentException; a
    // wrong tag never falls through to null.
    if (layoutId == R.layout.ad_item_normal_list_layout) {
      if ("layout/ad_item_normal_list_layout_0".equals(tag)) {
        return new AdItemNormalListLayoutBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for ad_item_normal_list_layout is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.base_list_frag) {
      if ("layout/base_list_frag_0".equals(tag)) {
        return new BaseListFragBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for base_list_frag is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.item_search_results) {
      if ("layout/item_search_results_0".equals(tag)) {
        return new ItemSearchResultsBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for item_search_results is invalid. Received: " + tag);
    }
    // Ids of layouts not handled here get null.
    return null;
  }
}
