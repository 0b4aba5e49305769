package android.databinding;

/**
 * The app's binding component, which a data-binding build generates. The app declares no
 * instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
