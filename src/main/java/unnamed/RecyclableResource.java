/*
 * Pooled Glide Resource wrapper whose recycle can be held back while it is acquired. recycle marks
 * the object, and when it is not acquired it recycles the wrapped resource, drops the reference
 * and returns this object to the shared pool. unlock clears the acquired flag, fails if it was
 * already clear, and then runs any recycle held back meanwhile.
 */
package unnamed;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.pool.FactoryPools.Poolable;
import com.bumptech.glide.util.pool.StateVerifier;

public final class RecyclableResource implements Resource, Poolable {

    public static final FactoryPool pool =
            ApkInstallUtils.createBoundedCache(20, new CacheSlot(1));
    /**
     * Becomes null once recycled, so get, getSize and getResourceClass must not be called after
     * that.
     */
    public Resource wrapped;

    public final StateVerifier stateVerifier = StateVerifier.newInstance();

    public boolean isRecycled;
    public boolean isAcquired;

    @Override
    public final StateVerifier getVerifier() {
        return stateVerifier;
    }

    @Override
    public final Class getResourceClass() {
        return wrapped.getResourceClass();
    }

    @Override
    public final synchronized void recycle() {
        stateVerifier.throwIfRecycled();
        isRecycled = true;

        if (!isAcquired) {
            wrapped.recycle();
            wrapped = null;
            pool.release(this);
        }
    }

    /**
     * Releases the lock on this resource; a recycle requested while it was locked runs now.
     */
    public final synchronized void unlock() {
        stateVerifier.throwIfRecycled();
        if (!isAcquired) {
            throw new IllegalStateException("Already unlocked");
        }
        isAcquired = false;
        if (isRecycled) {
            recycle();
        }
    }

    @Override
    public final Object get() {
        return wrapped.get();
    }

    @Override
    public final int getSize() {
        return wrapped.getSize();
    }
}
