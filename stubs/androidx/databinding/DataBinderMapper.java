package androidx.databinding;

import android.view.View;

/**
 * Stand-in for the data-binding runtime's DataBinderMapper (not served by any registry here): maps a
 * layout id to the generated binding for a view inflated from it; null when the layout is not one of
 * the mapper's.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);
}
