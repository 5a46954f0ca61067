/*
 * Standalone owner of a lifecycle registry, a saved-state registry and a view-model store.
 * ensureInitialized creates both registries lazily and every getter calls it, so they exist from
 * the first access on. The view-model store is supplied by the caller, and the default creation
 * extras are a shared constant.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

public final class LifecycleSavedStateOwner implements HasDefaultViewModelProviderFactory, SavedStateRegistryOwner, ViewModelStoreOwner {
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;
    public final ResourceCache viewModelStore;

    public LifecycleSavedStateOwner(ResourceCache resourceCache) {
        this.viewModelStore = resourceCache;
    }

    /**
     * Does not create the registry itself: ensureInitialized or a getter must run first, because
     * the field is null until then.
     */
    public final void handleLifecycleEvent(Lifecycle.Event event) {
        this.lifecycleRegistry.handleLifecycleEvent(event);
    }

    @Override // androidx.savedstate.SavedStateRegistryOwner
    public final SavedStateRegistry getSavedStateRegistry() {
        ensureInitialized();
        return this.savedStateController.getSavedStateRegistry();
    }

    public final void ensureInitialized() {
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new LifecycleRegistry(this);
            // Both registries are created together, so checking the lifecycle field alone shows
            // whether the controller exists.
            this.savedStateController = SavedStateRegistryController.create(this);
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

    @Override // androidx.lifecycle.LifecycleOwner
    public final LifecycleRegistry getLifecycle() {
        ensureInitialized();
        return this.lifecycleRegistry;
    }
}
