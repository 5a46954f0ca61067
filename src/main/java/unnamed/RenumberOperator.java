/*
 * Maps an index to an int in one of two ways, chosen by kind. Kind 0 looks the index up in an int
 * table and returns the Integer at that position of a list. Any other kind counts how many of a
 * ClassBands' method flags match the attribute layout at that index.
 */
package unnamed;

import org.apache.commons.compress.harmony.unpack200.bytecode.BCIRenumberedAttribute;

public final class RenumberOperator implements java.util.function.IntUnaryOperator {
    public final int kind;
    public final Object source;
    public final Object table;

    public RenumberOperator(Object source, int i, Object table) {
        this.kind = i;
        this.source = source;
        this.table = table;
    }

    @Override
    public final int applyAsInt(int index) {
        switch (this.kind) {
            case 0:
                // An index outside the table or list throws, and a null list element fails when it
                // is unboxed.
                return (Integer) ((java.util.List) this.source).get(((int[]) this.table)[index]);
            default:
                return org.apache.commons.compress.harmony.unpack200.SegmentUtils.countMatches(((org.apache.commons.compress.harmony.unpack200.ClassBands) this.source).getMethodFlags(), ((org.apache.commons.compress.harmony.unpack200.AttributeLayout[]) this.table)[index]);
        }
    }
}
