/*
 * Predicate with two behaviours chosen by kind. Kind 0 matches a ZipExtraField whose header id
 * equals the ZipShort operand; any other kind matches a String equal to the String operand,
 * ignoring case.
 */
package unnamed;

import java.io.Serializable;
import java.util.function.Predicate;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipEncodingHelper;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

public final class ZipEntryMatcher implements Predicate {
    public final Serializable operand;
    public final int kind;

    public ZipEntryMatcher(int kind, Serializable operand) {
        this.kind = kind;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ZipShort) this.operand).equals(((ZipExtraField) obj).getHeaderId());
            default:
                // The casts follow kind, so an operand or argument of the wrong type throws
                // ClassCastException.
                return ((String) obj).equalsIgnoreCase((String) this.operand);
        }
    }
}
