package unnamed;

/** Told when a value has been released, and asked to recycle a value no longer used. */
public interface ReleaseListener {
    void onReleased(Releasable result);

    void onRecycle(Releasable value);
}
