/*
 * Pairs two arrays of the same length, values and entries, both created empty at the given size.
 */
package unnamed;

public final class ParallelArrays {
    public final Entry[] entries;
    public final Object[] values;

    public ParallelArrays(Allocator allocator, int size) {
        this.values = new Object[size];
        this.entries = new Entry[size];
    }
}
