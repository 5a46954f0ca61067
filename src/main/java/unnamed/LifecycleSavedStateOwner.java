package unnamed;

import androidx.lifecycle.LifecycleRegistry;

/**
 * The lifecycle registry and saved-state controller are created lazily by ensureInitialized on
 * first access.
 */
public final class LifecycleSavedStateOwner implements HasDefaultViewModelProviderFactory, SavedStateRegistryOwner, ViewModelStoreOwner {
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateController savedStateController = null;
    public final ResourceCache viewModelStore;

    public LifecycleSavedStateOwner(ResourceCache resourceCache) {
        this.viewModelStore = resourceCache;
    }

    /**
     * Does not initialize; a getter must have run first, or lifecycleRegistry is still null.
     */
    public final void handleLifecycleEvent(LifecycleEvent event) {
        this.lifecycleRegistry.handleLifecycleEvent(event);
    }

    @Override // unnamed.SavedStateRegistryOwner
    public final CompoundButtonHelper getSavedStateRegistry() {
        ensureInitialized();
        return (CompoundButtonHelper) this.savedStateController.registry;
    }

    public final void ensureInitialized() {
        if (this.lifecycleRegistry == null) {
            // The registry is created first because the controller is built with this owner.
            this.lifecycleRegistry = new LifecycleRegistry(this);
            this.savedStateController = new SavedStateController(this);
        }
    }

    @Override // unnamed.HasDefaultViewModelProviderFactory
    public final ForwardingSink getDefaultViewModelCreationExtras() {
        return FixedCapacityPolicy.INSTANCE;
    }

    @Override // unnamed.ViewModelStoreOwner
    public final ResourceCache getViewModelStore() {
        ensureInitialized();
        return this.viewModelStore;
    }

    @Override // unnamed.LifecycleOwner
    public final LifecycleRegistry getLifecycle() {
        ensureInitialized();
        return this.lifecycleRegistry;
    }
}
