package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

/**
 * Makes the store of saved-state handles of an activity (kind 3): the LruCacheStore view model
 * kept in the owner's view-model store under its fixed key.
 */
public final class StoreFactory implements Function0 {
    public final int kind;
    public final ViewModelStoreOwner owner;

    public StoreFactory(int kind, ViewModelStoreOwner owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new LruCacheStore();
            }
        };
        return new ViewModelProvider(this.owner, factory)
                .get("androidx.lifecycle.internal.SavedStateHandlesVM", LruCacheStore.class);
    }
}
