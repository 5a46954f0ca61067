package unnamed;

/** A value computed once and handed out again by a RequestHandler. */
public final class CachedValue {
    public final Object value;

    public CachedValue(Object value) {
        this.value = value;
    }
}
