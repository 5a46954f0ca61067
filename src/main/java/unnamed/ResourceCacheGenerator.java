/*
 * Searches the disk cache for resources already decoded from the requested model. It pairs each
 * source cache key with each resource class that can be decoded and transcoded to the target. On a
 * hit, it tries the model loaders registered for File and starts the first fetcher that has a load
 * path, with this object as the result callback. The index and loader fields persist between
 * calls, so each call resumes the search where the previous call stopped. cancel and the two
 * result methods all act on the current loadData.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ResourceCacheGenerator implements Cancellable, ResultCallback {
    /**
     * The disk cache file from the most recent lookup, or null when that lookup missed.
     */
    public File cacheFile;
    public final FetcherCallback callback;
    public Charsets sourceKey;
    public List modelLoaders;
    public volatile LoadData loadData;
    public int sourceIndex;
    public int modelLoaderIndex;
    public ResourceCacheKey resourceCacheKey;
    /**
     * Starts at -1 so that the first increment in isCancelled selects resource class 0.
     */
    public int resourceClassIndex = -1;
    public final DecodeHelper helper;

    public ResourceCacheGenerator(DecodeHelper decodeHelper, FetcherCallback fetcherCallback) {
        this.helper = decodeHelper;
        this.callback = fetcherCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Reports the cached data together with the source key that produced the hit and the
        // resource cache key that found it; the fixed code 4 is forwarded unchanged.
        this.callback.onDataFetcherReady(this.sourceKey, obj, this.loadData.fetcher, 4, this.resourceCacheKey);
    }

    @Override
    public final void onError(Exception exc) {
        this.callback.onDataFetcherFailed(this.resourceCacheKey, exc, this.loadData.fetcher, 4);
    }

    @Override
    public final boolean isCancelled() {
        // Advances the search. It returns true once a fetcher has been started, and false when
        // there are no cache keys or all source keys are used up.
        ModelLoader modelLoader;
        ArrayList cacheKeys = this.helper.getCacheKeys();
        boolean started = false;
        // Without cache keys there is nothing to look up, so the search state is left untouched.
        if (cacheKeys.isEmpty()) {
            return false;
        }
        DecodeHelper helper = this.helper;
        Registry registry = helper.glideContext.getRegistry();
        Class modelClass = helper.model.getClass();
        Class resourceClass = helper.resourceClass;
        Class transcodeClass = helper.transcodeClass;

        IconSource resourceClassCache = registry.modelToResourceClassCache;

        // Takes the shared reusable lookup key from the cache's atomic slot. If another thread has
        // taken it, a new key is built; the key is returned to the slot after the lookup.
        MultiClassKey key = (MultiClassKey) ((AtomicReference) resourceClassCache.primary).getAndSet(null);

        if (key == null) {
            key = new MultiClassKey(modelClass, resourceClass, transcodeClass);
        } else {
            key.first = modelClass;
            key.second = resourceClass;
            key.third = transcodeClass;
        }

        List cachedClasses;

        // The class map is read under its own monitor.
        synchronized ((MapCollectionsView) resourceClassCache.secondary) {
            cachedClasses = (List) ((MapCollectionsView) resourceClassCache.secondary).getOrDefault(key, null);
        }

        ((AtomicReference) resourceClassCache.primary).set(key);

        List resourceClasses = cachedClasses;
        // On a cache miss, this collects each resource class, without duplicates, that some
        // decoder makes from a data class the model loads as and that some transcoder turns into
        // the transcode class. The list is stored as unmodifiable under the same class triple, so
        // later calls skip this scan.
        if (resourceClasses == null) {
            ArrayList registeredClasses = new ArrayList<>();
            resourceClasses = registeredClasses;
            Iterator it = registry.modelLoaderRegistry.getDataClasses(modelClass).iterator();

            while (it.hasNext()) {
                Class dataClass = (Class) it.next();
                Iterator it2 = registry.decoderRegistry.getResourceClasses(dataClass, resourceClass).iterator();

                while (it2.hasNext()) {
                    Class registeredResourceClass = (Class) it2.next();

                    if (!registry.transcoderRegistry.getTranscodeClasses(registeredResourceClass, transcodeClass).isEmpty()
                            && !registeredClasses.contains(registeredResourceClass)) {
                        registeredClasses.add(registeredResourceClass);
                    }
                }
            }

            registry.modelToResourceClassCache.put(modelClass, resourceClass, transcodeClass, Collections.unmodifiableList(resourceClasses));
        }

        if (!resourceClasses.isEmpty()) {
            while (true) {
                List loaders = this.modelLoaders;
                // While loaders for the current cache file remain, they are tried in order. The
                // index advances before each try, so a loader that fails is not tried again on a
                // later call.
                if (loaders != null && this.modelLoaderIndex < loaders.size()) {
                    this.loadData = null;
                    while (!started && this.modelLoaderIndex < this.modelLoaders.size()) {
                        List currentLoaders = this.modelLoaders;
                        int index = this.modelLoaderIndex;
                        this.modelLoaderIndex = index + 1;
                        modelLoader = (ModelLoader) currentLoaders.get(index);
                        File file = this.cacheFile;
                        DecodeHelper loaderHelper = this.helper;

                        this.loadData = modelLoader.buildLoadData(file, loaderHelper.width, loaderHelper.height, loaderHelper.options);

                        // A loader counts only if it built load data and its fetcher's data class
                        // has a load path. The first such fetcher is started, which ends the loop.
                        if (this.loadData != null && this.helper.getLoadPath(this.loadData.fetcher.getDataClass()) != null) {
                            this.loadData.fetcher.loadData(this.helper.priority, this);
                            started = true;
                        }
                    }
                    // When no loader starts, this still returns false; the next call finds the
                    // loaders used up and moves on to the next resource class.
                    return started;
                }

                // Walks through the resource classes for the current source key, then wraps to
                // class 0 of the next key. With 2 keys and 3 classes, the pairs run (0,0) to
                // (0,2), then (1,0) to (1,2), and then the method returns false.
                int nextResourceClassIndex = this.resourceClassIndex + 1;
                this.resourceClassIndex = nextResourceClassIndex;
                if (nextResourceClassIndex >= resourceClasses.size()) {
                    int nextSourceIndex = this.sourceIndex + 1;
                    this.sourceIndex = nextSourceIndex;
                    if (nextSourceIndex >= cacheKeys.size()) {
                        return false;
                    }
                    this.resourceClassIndex = 0;
                }

                Charsets sourceId = (Charsets) cacheKeys.get(this.sourceIndex);
                Class candidateResourceClass = (Class) resourceClasses.get(this.resourceClassIndex);
                Transformation transformation = this.helper.getTransformation(candidateResourceClass);
                DecodeHelper keyHelper = this.helper;
                // The key combines the source id with the signature, size, this class's
                // transformation and the options, so a hit means a resource was cached with the
                // same decoding settings.
                this.resourceCacheKey = new ResourceCacheKey(
                        keyHelper.glideContext.arrayPool,
                        sourceId,
                        keyHelper.signature,
                        keyHelper.width,
                        keyHelper.height,
                        transformation,
                        candidateResourceClass,
                        keyHelper.options
                );

                File file = keyHelper.diskCacheProvider.getDiskCache().get(this.resourceCacheKey);
                this.cacheFile = file;
                // On a miss the loop moves to the next pair. On a hit, the loaders for File are
                // loaded and the top of the loop tries them from index 0.
                if (file != null) {
                    this.sourceKey = sourceId;
                    this.modelLoaders = this.helper.glideContext.getRegistry().getModelLoaders(file);
                    this.modelLoaderIndex = 0;
                }
            }
        }

        // This is reached only when no resource class qualifies. It counts as an error unless the
        // caller asked for a File.
        if (!File.class.equals(this.helper.transcodeClass)) {
            throw new IllegalStateException(
                    "Failed to find any load path from " + this.helper.model.getClass() + " to " + this.helper.transcodeClass
            );
        }

        return false;
    }

    @Override
    public final void cancel() {
        // The volatile field is read once, so the null check and the cancel call see the same
        // value.
        LoadData currentLoadData = this.loadData;
        if (currentLoadData != null) {
            currentLoadData.fetcher.cancel();
        }
    }
}
