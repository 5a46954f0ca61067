/*
 * A CapacityExtras subtype with one shared instance created with capacity 1.
 */
package unnamed;

public final class FixedCapacityPolicy extends CapacityExtras {
    public static final FixedCapacityPolicy INSTANCE = new FixedCapacityPolicy(1);

    public FixedCapacityPolicy(int capacity) {
        super(capacity);
    }
}
