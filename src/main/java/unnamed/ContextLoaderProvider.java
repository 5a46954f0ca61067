package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The type value only selects which loader buildFactory returns; initialize and get ignore it.
 */
public final class ContextLoaderProvider implements BroadcastCompat, ResourceLoader, ConnectivitySource {
    public final int type;
    public final Context context;

    public ContextLoaderProvider(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override // unnamed.BroadcastCompat
    public void initialize(Preconditions preconditions) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        // Core size zero plus an unbounded queue means at most one worker thread, with extra tasks
        // waiting in line; the thread exits after 15 seconds idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new BackgroundTask2(this, preconditions, threadPoolExecutor, 4));
    }

    @Override // unnamed.ConnectivitySource
    public Object get() {
        return (ConnectivityManager) this.context.getSystemService("connectivity");
    }

    @Override // unnamed.ResourceLoader
    public Loader buildFactory(AnimatorContext animatorContext) {
        // animatorContext is read only for type 8 and the default branch. Types 0 to 2 build the
        // same loader around this provider. Any unlisted type, including the 3 set by the
        // one-argument constructor, takes the default InputStream branch.
        switch (this.type) {
            case 0: {
                Context context = this.context;
                return new ContextLoader(context, this);
            }
            case 1: {
                Context context = this.context;
                return new ContextLoader(context, this);
            }
            case 2: {
                Context context = this.context;
                return new ContextLoader(context, this);
            }
            case 5: {
                Context context = this.context;
                return new TypedContextLoader(context, 0);
            }
            case 6: {
                Context context = this.context;
                return new TypedContextLoader(context, 1);
            }
            case 7: {
                Context context = this.context;
                return new TypedContextLoader(context, 2);
            }
            case 8: {
                Loader loader = animatorContext.buildLoader(Integer.class, AssetFileDescriptor.class);
                Context context = this.context;
                return new ContextLoader(context, loader);
            }
            default: {
                Loader loader = animatorContext.buildLoader(Integer.class, InputStream.class);
                Context context = this.context;
                return new ContextLoader(context, loader);
            }
        }
    }

    public ContextLoaderProvider(Context context) {
        this.type = 3;
        // Keeps the application context instead of the caller's, so a short-lived context such as
        // an Activity is not retained.
        this.context = context.getApplicationContext();
    }
}
