package unnamed;

/** Makes a new object when the pool it serves is empty. */
public interface Weigher {
    Object create();
}
