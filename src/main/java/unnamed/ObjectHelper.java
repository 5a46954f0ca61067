/*
 * Two nulls are equal; a null never equals a non-null value.
 */
package unnamed;

/** Null-safe equality. */
public final class ObjectHelper {
    private ObjectHelper() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
