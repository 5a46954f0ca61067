/*
 * Adds nothing to ForwardingSink; it only passes the PoolSmall up.
 */
package unnamed;

public final class WrappingSink extends ForwardingSink {
    public WrappingSink(PoolSmall pool) {
        super(pool);
    }
}
