package androidx.databinding;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil (not served by any registry here): binds
 * through the app's generated androidx.databinding.DataBinderMapperImpl, loaded by name.
 */
public class DataBindingUtil {
    private static final String MAPPER_CLASS = "androidx.databinding.DataBinderMapperImpl";
    private static DataBinderMapper sMapper;

    private DataBindingUtil() {
    }

    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        return null; // the app sets no default component
    }

    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) return existing;
        return mapper().getDataBinder(bindingComponent, root, layoutId);
    }

    private static synchronized DataBinderMapper mapper() {
        if (sMapper == null) {
            try {
                sMapper = (DataBinderMapper) Class.forName(MAPPER_CLASS)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("the app provides no " + MAPPER_CLASS, e);
            }
        }
        return sMapper;
    }
}
