package unnamed;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * The extras handed to a ViewModel factory (androidx CreationExtras), as
 * LifecycleSavedStateOwner.getDefaultViewModelCreationExtras returns them; these hold none.
 * WrappingSink builds one over a pool.
 */
public abstract class ForwardingSink extends CreationExtras {
    public final PoolSmall pool;

    public ForwardingSink(PoolSmall pool) {
        this.pool = pool;
    }

    @Override
    public <T> T get(CreationExtras.Key<T> key) {
        return null;
    }
}
