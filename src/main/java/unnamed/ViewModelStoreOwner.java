package unnamed;

/**
 * An owner of a ViewModel store (a ResourceCache).
 */
public interface ViewModelStoreOwner {
    ResourceCache getViewModelStore();
}
