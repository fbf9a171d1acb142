package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent (not served by any registry here). The
 * app's bindings use only static binding adapters, so the component has no getters.
 */
public interface DataBindingComponent {
}
