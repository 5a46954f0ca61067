package unnamed;

/**
 * Extras with a capacity and no pool; FixedCapacityPolicy.INSTANCE is the empty default that
 * LifecycleSavedStateOwner hands out.
 */
public abstract class CapacityExtras extends ForwardingSink {
    public final int capacity;

    public CapacityExtras(int capacity) {
        super(null);
        this.capacity = capacity;
    }
}
