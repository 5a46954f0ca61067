package unnamed;

/** A value that frees what it holds when released. */
public interface Releasable {
    void release();
}
