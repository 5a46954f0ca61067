/*
 * Pairs a LoaderProvider with two volatile slots where a decoder and a loader can be cached and
 * read across threads.
 */
package unnamed;

public final class LoaderHolder {
    public final LoaderProvider provider;
    public volatile com.bumptech.glide.load.ResourceDecoder cachedDecoder;
    public volatile IconSource cachedLoader;

    public LoaderHolder(LoaderProvider loaderProvider) {
        this.provider = loaderProvider;
    }
}
