/*
 * Plain mutable holder pairing an enabled flag with a long timestamp.
 */
package unnamed;

public final class StateHolder {
    public boolean enabled;
    public long timestamp;
}
