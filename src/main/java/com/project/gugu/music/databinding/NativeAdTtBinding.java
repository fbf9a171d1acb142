/*
 * Gives typed access to the native-ad layout: a ConstraintLayout root plus ten children covering
 * text, the video container, star rating, action button, dislike and icon images, and a linear
 * container. Inflating through either inflate method builds the layout and passes it to bind; bind
 * can also be called on a view inflated elsewhere. bind resolves the ten children one after
 * another in a fixed order and throws as soon as one is absent, so a binding is returned only with
 * every field set. The binding holds view references only and keeps no other state between calls.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.project.gugu.music.R;

public final class NativeAdTtBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and non-null, assigned once in the constructor from the
   * lookups done in bind.
   */
  @NonNull
  public final TextView adAdvertiser;

  @NonNull
  public final FrameLayout adNativeVideo;

  @NonNull
  public final RatingBar adStars;

  @NonNull
  public final Button btnNativeCreative;

  @NonNull
  public final ImageView imgNativeDislike;

  @NonNull
  public final ImageView ivNativeIcon;

  @NonNull
  public final LinearLayout llTop;

  @NonNull
  public final TextView tvNativeAdDesc;

  @NonNull
  public final TextView tvNativeAdSource;

  @NonNull
  public final TextView tvNativeAdTitle;

  /**
   * Private, so a binding can only come from bind, which guarantees each argument was found under
   * the same root.
   */
  private NativeAdTtBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adAdvertiser,
      @NonNull FrameLayout adNativeVideo, @NonNull RatingBar adStars,
      @NonNull Button btnNativeCreative, @NonNull ImageView imgNativeDislike,
      @NonNull ImageView ivNativeIcon, @NonNull LinearLayout llTop,
      @NonNull TextView tvNativeAdDesc, @NonNull TextView tvNativeAdSource,
      @NonNull TextView tvNativeAdTitle) {
    this.rootView = rootView;
    this.adAdvertiser = adAdvertiser;
    this.adNativeVideo = adNativeVideo;
    this.adStars = adStars;
    this.btnNativeCreative = btnNativeCreative;
    this.imgNativeDislike = imgNativeDislike;
    this.ivNativeIcon = ivNativeIcon;
    this.llTop = llTop;
    this.tvNativeAdDesc = tvNativeAdDesc;
    this.tvNativeAdSource = tvNativeAdSource;
    this.tvNativeAdTitle = tvNativeAdTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdTtBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so root layout params from the ad layout are dropped and the returned
    // view is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdTtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is always the ad layout's root, which bind
    // expects; attaching, when requested, is done by the explicit addView that follows.
    View root = inflater.inflate(R.layout.native_ad_tt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, because the constructor call casts it. The lookups run in
   * a fixed order from the advertiser text to the title text, so if, say, both the rating bar and
   * the button are absent, only the rating bar's ID is reported.
   */
  @NonNull
  public static NativeAdTtBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.ad_advertiser;
      TextView adAdvertiser = ViewBindings.findChildViewById(rootView, id);
      if (adAdvertiser == null) {
        break missingId;
      }

      id = R.id.ad_native_video;
      FrameLayout adNativeVideo = ViewBindings.findChildViewById(rootView, id);
      if (adNativeVideo == null) {
        break missingId;
      }

      id = R.id.ad_stars;
      RatingBar adStars = ViewBindings.findChildViewById(rootView, id);
      if (adStars == null) {
        break missingId;
      }

      id = R.id.btn_native_creative;
      Button btnNativeCreative = ViewBindings.findChildViewById(rootView, id);
      if (btnNativeCreative == null) {
        break missingId;
      }

      id = R.id.img_native_dislike;
      ImageView imgNativeDislike = ViewBindings.findChildViewById(rootView, id);
      if (imgNativeDislike == null) {
        break missingId;
      }

      id = R.id.iv_native_icon;
      ImageView ivNativeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNativeIcon == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayout llTop = ViewBindings.findChildViewById(rootView, id);
      if (llTop == null) {
        break missingId;
      }

      id = R.id.tv_native_ad_desc;
      TextView tvNativeAdDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeAdDesc == null) {
        break missingId;
      }

      id = R.id.tv_native_ad_source;
      TextView tvNativeAdSource = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeAdSource == null) {
        break missingId;
      }

      id = R.id.tv_native_ad_title;
      TextView tvNativeAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeAdTitle == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned non-null views; the cast here is the only type
      // check on the root itself.
      return new NativeAdTtBinding((ConstraintLayout) rootView, adAdvertiser, adNativeVideo, adStars,
          btnNativeCreative, imgNativeDislike, ivNativeIcon, llTop, tvNativeAdDesc, tvNativeAdSource,
          tvNativeAdTitle);
    }
    // id keeps the last ID assigned before the break, which is the one whose lookup failed, and
    // its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
