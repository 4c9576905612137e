package androidx.databinding;

/**
 * The component the binding classes are handed; this app binds with no custom adapters, so it
 * has no members.
 */
public interface DataBindingComponent {
}
