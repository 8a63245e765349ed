package androidx.databinding;

/**
 * The binding component type that the binding classes take. All binding adapters of the app are
 * static, so it has no getters.
 */
public interface DataBindingComponent {
}
