/*
 * Pairs an arbitrary value with an integer index, both fixed at construction.
 */
package unnamed;

public final class TaggedValue {
    public final Object value;
    public final int index;

    public TaggedValue(int index, Object value) {
        this.value = value;
        this.index = index;
    }
}
