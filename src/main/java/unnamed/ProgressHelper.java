package unnamed;

/** Pushes progress gathered so far to its display. */
public interface ProgressHelper {
    void flush();
}
