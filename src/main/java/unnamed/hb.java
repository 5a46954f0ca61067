package unnamed;

/**
 * Extras with a capacity and no pool; FixedCapacityPolicy.INSTANCE is the empty default that
 * LifecycleSavedStateOwner hands out.
 */
public abstract class hb extends ForwardingSink {
    public final int capacity;

    public hb(int capacity) {
        super(null);
        this.capacity = capacity;
    }
}
