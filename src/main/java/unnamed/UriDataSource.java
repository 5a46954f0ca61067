package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.net.Uri;

/**
 * A load task whose model is a content Uri (Glide's LocalUriFetcher): BaseLoadTask opens it
 * through openUri, never through an asset path.
 */
public abstract class UriDataSource extends BaseLoadTask {
    public UriDataSource(int kind, Uri uri, ContentResolver resolver) {
        super(kind, uri, resolver);
    }

    @Override
    public final Object openAsset(AssetManager assetManager, String assetPath) {
        throw new UnsupportedOperationException("A Uri source has no asset path");
    }
}
