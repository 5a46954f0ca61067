/*
 * Maps an object to a long by kind. Kind 0 unboxes a Long, 1 widens an Integer, 2 reads a tar
 * sparse entry's offset, 3 reads a zip entry's starting disk number, and any other kind reads its
 * local header offset.
 */
package unnamed;

import java.util.function.ToLongFunction;

import org.apache.commons.compress.archivers.tar.TarArchiveStructSparse;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class LongValueExtractor implements ToLongFunction {
    public final int kind;

    public LongValueExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    final public long applyAsLong(Object value) {
        switch (this.kind) {
            case 0:
                // The cast targets Long, so an Integer here throws ClassCastException; kind 1 is
                // the one that handles Integer values.
                return (long) value;
            case 1:
                return (long) (int) value;
            case 2:
                return ((TarArchiveStructSparse) value).getOffset();
            case 3:
                return ((ZipArchiveEntry) value).getDiskNumberStart();
            default:
                return ((ZipArchiveEntry) value).getLocalHeaderOffset();
        }
    }
}
