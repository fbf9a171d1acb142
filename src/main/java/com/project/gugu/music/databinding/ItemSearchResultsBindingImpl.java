/*
 * Concrete binding for the search-result row: it locates the layout's views, keeps the bound
 * InfoItem, and copies the item's name and thumbnail URL into the title text and the cover image.
 * setItem sets a dirty bit and requests a rebind. executeBindings later takes and clears the bits
 * under a lock, and pushes values to the views only when a relevant bit is set. The constructor
 * calls invalidateAll, so the first pass runs even before any item is assigned.
 */
package com.project.gugu.music.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.project.gugu.music.R;
import com.project.gugu.music.utils.BindingAdapters;

import org.schabi.newpipe.extractor.InfoItem;

public class ItemSearchResultsBindingImpl extends ItemSearchResultsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 3 to 6 are views looked up by id. Slots 0 to 2 (root, cover, title) are the
        // data-bound views and are not listed in this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_card_view, 3);
        sViewsWithIds.put(R.id.guideline, 4);
        sViewsWithIds.put(R.id.text_channel_title, 5);
        sViewsWithIds.put(R.id.img_more, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ItemSearchResultsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots, matching the indices 0 to 6 read in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemSearchResultsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Guideline) bindings[4]
                , (CardView) bindings[3]
                , (ImageView) bindings[1]
                , (ImageView) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[2]
        );
        // The tags on the three views mapped by index are cleared once their slots have been
        // filled.
        this.imgCover.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so the all-ones start value is replaced by just the
            // invalidate-all bit. executeBindings treats that bit the same as a changed item.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the item variable
        if (2 == variableId) {
            // A value that is not an InfoItem makes this cast throw ClassCastException. Any other
            // id returns false and leaves the item untouched.
            setItem((InfoItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable InfoItem Item) {
        this.mItem = Item;
        synchronized (this) {
            // Bit 0x1 marks the item as changed. For example, flags 0x0 become 0x1, and 0x1 & 0x3
            // is nonzero, so the next pass rebinds.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot and reset happen under the lock, so a setItem that races with this pass
            // sets a fresh bit and is bound on the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        java.lang.String itemThumbnailUrl = null;
        InfoItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null item leaves both values null, and null is still passed on to the image
                // loader and the text setter.
                if (item != null) {
                    // read item.name
                    itemName = item.getName();
                    // read item.thumbnailUrl
                    itemThumbnailUrl = item.getThumbnailUrl();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            BindingAdapters.loadImage(this.imgCover, itemThumbnailUrl);
            TextViewBindingAdapter.setText(this.textTitle, itemName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
