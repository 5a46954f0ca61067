package unnamed;

/**
 * A loader that loads in the background and reports to a callback (the emoji metadata loader).
 */
public interface ResourceLoader {
    void load(LoadCallback callback);
}
