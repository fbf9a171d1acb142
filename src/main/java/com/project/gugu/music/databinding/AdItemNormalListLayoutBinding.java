/*
 * Declares the data-bound holder for the ad_item_normal_list_layout row, which shows an app icon,
 * headline, body, star rating and tag for a NativeAd. The fields hold the row's views. mNativeAd
 * is the bound variable, and its setter is left abstract for the implementation to supply. The
 * static inflate and bind overloads all route to ViewDataBinding's internal inflate or bind with
 * this layout id, using DataBindingUtil's default component unless one is given.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.nativead.NativeAd;
import com.project.gugu.music.R;

public abstract class AdItemNormalListLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView adAppIcon;

    @NonNull
    public final TextView adBody;

    @NonNull
    public final TextView adHeadline;

    @NonNull
    public final RatingBar adStars;

    @NonNull
    public final TextView tvTag;

    /**
     * Marked bindable so that changing it through setNativeAd can notify observers; it is null
     * until an ad is set.
     */
    @Bindable
    protected NativeAd mNativeAd;

    protected AdItemNormalListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView adAppIcon, TextView adBody, TextView adHeadline, RatingBar adStars,
            TextView tvTag) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adAppIcon = adAppIcon;
        this.adBody = adBody;
        this.adHeadline = adHeadline;
        this.adStars = adStars;
        this.tvTag = tvTag;
    }

    /**
     * Implementations store the ad, mark it dirty and schedule a rebind, so views update on the
     * next binding pass rather than immediately.
     */
    public abstract void setNativeAd(@Nullable NativeAd nativeAd);

    @Nullable
    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    @NonNull
    public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // Uses the default binding component, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and returns its binding; attachToRoot decides
        // whether the row is added to root.
        return ViewDataBinding.<AdItemNormalListLayoutBinding>inflateInternal(inflater, R.layout.ad_item_normal_list_layout, root, attachToRoot, component);
    }

    @NonNull
    public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static AdItemNormalListLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The parent is null and attachToRoot is false, so the row is created unattached.
        return ViewDataBinding.<AdItemNormalListLayoutBinding>inflateInternal(inflater, R.layout.ad_item_normal_list_layout, null, false, component);
    }

    public static AdItemNormalListLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AdItemNormalListLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view to this layout. The result is cast to this type, which works only
        // if the view was inflated from ad_item_normal_list_layout.
        return (AdItemNormalListLayoutBinding)bind(component, view, R.layout.ad_item_normal_list_layout);
    }
}
