package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;

import com.bumptech.glide.load.model.DirectResourceLoader;
import com.bumptech.glide.load.model.MediaStoreFileLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.ResourceUriLoader;
import com.bumptech.glide.load.model.stream.MediaStoreImageThumbLoader;
import com.bumptech.glide.load.model.stream.MediaStoreVideoThumbLoader;
import com.bumptech.glide.util.GlideSuppliers;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The type value only selects which loader build returns; initialize and get ignore it.
 */
public final class ContextLoaderProvider implements ModelLoaderFactory, GlideSuppliers.GlideSupplier {
    public final int type;
    public final Context context;

    public ContextLoaderProvider(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    // emoji2's background metadata loader (type 4): loads on its own single-thread pool.
    public void initialize(Preconditions preconditions) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        // Core size zero plus an unbounded queue means at most one worker thread, with extra tasks
        // waiting in line; the thread exits after 15 seconds idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new BackgroundTask2(this, preconditions, threadPoolExecutor, 4));
    }

    @Override // GlideSuppliers.GlideSupplier
    public Object get() {
        return (ConnectivityManager) this.context.getSystemService("connectivity");
    }

    @Override // ModelLoaderFactory
    public ModelLoader build(MultiModelLoaderFactory multiFactory) {
        // multiFactory is used only by type 8 and the default branch. Types 0 to 2 build the
        // DirectResourceLoader of one data class each. Any unlisted type, including the 3 set by the
        // one-argument constructor, takes the default InputStream branch.
        switch (this.type) {
            case 0: {
                Context context = this.context;
                return DirectResourceLoader.assetFileDescriptorFactory(context).build(multiFactory);
            }
            case 1: {
                Context context = this.context;
                return DirectResourceLoader.drawableFactory(context).build(multiFactory);
            }
            case 2: {
                Context context = this.context;
                return DirectResourceLoader.inputStreamFactory(context).build(multiFactory);
            }
            case 5: {
                Context context = this.context;
                return new MediaStoreFileLoader(context);
            }
            case 6: {
                Context context = this.context;
                return new MediaStoreImageThumbLoader(context);
            }
            case 7: {
                Context context = this.context;
                return new MediaStoreVideoThumbLoader(context);
            }
            case 8: {
                // ResourceUriLoader around multiFactory.build(Integer.class, AssetFileDescriptor.class).
                Context context = this.context;
                return ResourceUriLoader.newAssetFileDescriptorFactory(context).build(multiFactory);
            }
            default: {
                // ResourceUriLoader around multiFactory.build(Integer.class, InputStream.class).
                Context context = this.context;
                return ResourceUriLoader.newStreamFactory(context).build(multiFactory);
            }
        }
    }

    @Override // ModelLoaderFactory
    public void teardown() {
        // The loaders hold nothing to release.
    }

    public ContextLoaderProvider(Context context) {
        this.type = 3;
        // Keeps the application context instead of the caller's, so a short-lived context such as
        // an Activity is not retained.
        this.context = context.getApplicationContext();
    }
}
