/*
 * Holds OFFSET, which class initialisation sets to 0.
 */
package unnamed;

public abstract class NumericConstants {
    public static final int OFFSET;

    static {
        int i = 0;
        OFFSET = i;
        Math.pow(10.0d, (double) (i + 6));
    }
}
