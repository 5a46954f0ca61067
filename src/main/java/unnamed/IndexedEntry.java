package unnamed;

/**
 * An entry ordered by its index (SortComparator2, kind 2).
 */
public final class IndexedEntry {
    public final int index;

    public IndexedEntry(int index) {
        this.index = index;
    }
}
