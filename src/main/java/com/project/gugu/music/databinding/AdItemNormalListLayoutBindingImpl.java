/*
 * Fills in the binding for the native-ad list row. It maps the layout's views into an array, keeps
 * the NativeAd in a field, and tracks pending work in a dirty-flag bitmask. setNativeAd or
 * invalidateAll sets a flag and asks for a rebind. executeBindings later takes and clears the
 * flags under a lock, reads the icon, headline and body from the ad, and pushes them into the
 * views. The star rating and tag views are held but never written by the binding pass.
 */
package com.project.gugu.music.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.project.gugu.music.R;

public class AdItemNormalListLayoutBindingImpl extends AdItemNormalListLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views listed here are located by id when the tree is mapped. ad_stars goes to slot 4 and
        // tv_tag to slot 5 of the bindings array; slots 0 to 3 are filled by mapBindings without
        // an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ad_stars, 4);
        sViewsWithIds.put(R.id.tv_tag, 5);
    }
    @NonNull
    private final com.google.android.gms.ads.nativead.NativeAdView mboundView0;

    public AdItemNormalListLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns a six-slot array that the private constructor
        // unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AdItemNormalListLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indices must match the layout mapping: slot 1 is the icon, 3 the body, 2 the
        // headline, 4 the stars and 5 the tag.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RatingBar) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // Tags on the bound views are cleared after mapping, so later code does not see the
        // mapping tags.
        this.adAppIcon.setTag(null);
        this.adBody.setTag(null);
        this.adHeadline.setTag(null);
        this.mboundView0 = (com.google.android.gms.ads.nativead.NativeAdView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Forces a first full binding pass, so the views are written even if no ad is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x2 marks a rebind with no specific variable changed; executeBindings tests
                // the mask 0x3, so this alone refreshes all three views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set flag, whether from setNativeAd or invalidateAll, means a binding pass is
            // still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is handled, and it returns true; any other id returns false and
        // leaves the binding unchanged. A value of the wrong class for id 3 throws
        // ClassCastException.
        if (3 == variableId) {
            setNativeAd((com.google.android.gms.ads.nativead.NativeAd) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setNativeAd(@Nullable com.google.android.gms.ads.nativead.NativeAd NativeAd) {
        this.mNativeAd = NativeAd;
        // Sets flag 0x1 under the same lock that executeBindings uses, so a change made during a
        // pass is kept for the next one instead of being lost.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 3 that setVariable accepts, so listeners for that property are told
        // before the rebind is requested.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observable local fields there is nothing to watch, so no change ever triggers
        // a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step, so each pass handles exactly
            // the changes made before it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.google.android.gms.ads.nativead.NativeAd nativeAd = mNativeAd;
        android.graphics.drawable.Drawable nativeAdIconGetDrawable = null;
        java.lang.String nativeAdGetBody = null;
        com.google.android.gms.ads.nativead.NativeAd.Image nativeAdIcon = null;
        java.lang.String nativeAdGetHeadline = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null ad leaves all three values null, so the icon is cleared and both text
                // views are set to null rather than keeping the old ad's content.
                if (nativeAd != null) {
                    // read nativeAd.getIcon()
                    nativeAdIcon = nativeAd.getIcon();
                    // read nativeAd.getHeadline()
                    nativeAdGetHeadline = nativeAd.getHeadline();
                    // read nativeAd.getBody()
                    nativeAdGetBody = nativeAd.getBody();
                }


                // An ad without an icon still shows its headline and body; only the image is
                // cleared.
                if (nativeAdIcon != null) {
                    // read nativeAd.getIcon().getDrawable()
                    nativeAdIconGetDrawable = nativeAdIcon.getDrawable();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Writes run only when either flag was set. For example, after setNativeAd with a full
            // ad, dirtyFlags is 0x1 and 0x1 & 0x3 is not zero, so all three views are updated.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.adAppIcon, nativeAdIconGetDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.adBody, nativeAdGetBody);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.adHeadline, nativeAdGetHeadline);
        }
    }
    /**
     * Starts with every bit set, so a binding is pending even before the constructor calls
     * invalidateAll, which then narrows it to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): nativeAd
        flag 1 (0x2L): null
    flag mapping end*/
}
