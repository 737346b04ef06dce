package android.databinding;

/**
 * The component handed to every binding. The layouts bind no adapters that need instances, so it
 * has no members.
 */
public interface DataBindingComponent {
}
