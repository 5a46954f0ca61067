package unnamed;

/**
 * Source of the decoder and loader that LoaderHolder caches; the holder only keeps it.
 */
public interface LoaderProvider {
}
