package unnamed;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Hands the loaded emoji metadata, or the failure, to the initializer's callback and then shuts
 * the loading executor down.
 */
public final class LoadCallback extends EmojiCompat.MetadataRepoLoaderCallback {
    public final Preconditions callback;
    public final ThreadPoolExecutor executor;

    public LoadCallback(Preconditions callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(MetadataRepo metadataRepo) {
        try {
            callback.onSuccess(metadataRepo);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            callback.reportError(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
