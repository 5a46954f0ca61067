package unnamed;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * emoji2's font metadata loader: loads the emoji metadata of the device's font provider on the
 * executor set under its lock.
 */
public final class ExecutorHolder implements ResourceLoader {
    public final Object lock = new Object();
    public Executor executor;
    public final FontRequestEmojiCompatConfig config;

    public ExecutorHolder(FontRequestEmojiCompatConfig config) {
        this.config = config;
    }

    @Override
    public void load(LoadCallback callback) {
        synchronized (lock) {
            if (executor != null) {
                config.setLoadingExecutor(executor);
            }
        }
        try {
            // The config's own loader is not public API.
            Method getter = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
            getter.setAccessible(true);
            ((EmojiCompat.MetadataRepoLoader) getter.invoke(config)).load(callback);
        } catch (ReflectiveOperationException e) {
            callback.onFailed(e);
        }
    }
}
