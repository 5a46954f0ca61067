/*
 * Pairs an ArchiveEntry2 with an int index, both final and set once at construction.
 */
package unnamed;

public final class IndexedItem {
    public final ArchiveEntry2 item;
    public final int index;
    public IndexedItem(ArchiveEntry2 item, int index) {
        this.item = item;
        this.index = index;
    }
}
