/*
 * Loads one object either from an app asset or from a content Uri, picked by kind, and hands it to
 * a ResultCallback. Subclasses supply how to open each source and how to dispose of a loaded
 * object. loadData keeps what it opened in result, and cleanup later passes that same object to
 * consume. Kind 0 expects an AssetManager source with a String path key; any other kind expects a
 * ContentResolver with a Uri key.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BaseLoadTask implements LoadTask {
    public final int kind;
    public final Object source;
    public final Comparable key;
    /**
     * Set by loadData and read by cleanup. It stays null until an open succeeds.
     */
    public Object result;

    public BaseLoadTask(int kind, Comparable key, Object source) {
        this.kind = kind;
        this.source = source;
        this.key = key;
    }

    public abstract Object openAsset(AssetManager assetManager, String assetPath) throws IOException;

    public abstract Object openUri(ContentResolver contentResolver, Uri uri) throws FileNotFoundException;

    /**
     * Called by cleanup with the loaded object; an IOException it throws is swallowed there.
     */
    public abstract void consume(Object object) throws IOException;

    private void releaseStart() {
    }

    private void releaseEnd() {
    }

    @Override
    public final void cleanup() {
        Object value;
        switch (this.kind) {
            // Both kinds dispose the same way. A null result means nothing was opened, so nothing
            // is consumed.
            case 0:
                value = result;
                if (value != null) {
                    try {
                        consume(value);
                    } catch (IOException ignored) {
                    }
                }
                break;
            default:
                value = result;
                if (value != null) {
                    try {
                        consume(value);
                    } catch (IOException ignored) {
                    }
                }
                break;
        }
    }

    @Override
    public final void loadData(com.bumptech.glide.Priority request, ResultCallback callback) {
        switch (this.kind) {
            case 0:
                try {
                    // The result is stored before the callback runs, so cleanup can reach it even
                    // if the callback fails. When opening throws, the field keeps its earlier
                    // value.
                    result = openAsset((AssetManager) source, (String) key);
                    callback.onSuccess(result);
                } catch (IOException e) {
                    callback.onError(e);
                }
                break;
            default:
                try {
                    // Only FileNotFoundException reaches onError here. Runtime exceptions from
                    // openUri or from the callback propagate to the caller.
                    result = openUri((ContentResolver) source, (Uri) key);
                    callback.onSuccess(result);
                } catch (FileNotFoundException e) {
                    callback.onError(e);
                }
                break;
        }
    }

    @Override
    public final void cancel() {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final int getDataSource() {
        switch (this.kind) {
            default:
                return 1;
            case 0:
                return 1;
        }
    }
}
