/*
 * Mutable index and timestamp pair; the no-arg constructor sets both to -1, and the int
 * constructor leaves both at 0.
 */
package unnamed;

public final class StampHolder {
    public int index;
    public long timestamp;

    public StampHolder() {
        this.index = -1;
        this.timestamp = -1L;
    }

    public StampHolder(int unused) {
    }
}
