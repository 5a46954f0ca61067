package unnamed;

/**
 * A pooled key (Glide's Poolable): offer hands it back to its pool.
 */
public interface Key {
    void offer();
}
