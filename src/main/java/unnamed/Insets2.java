/*
 * An immutable value of four inset edges that converts to and from android.graphics.Insets. The of
 * factory returns the shared NONE instance for all-zero edges. equals compares fields, so equality
 * does not depend on identity.
 */
package unnamed;

import android.graphics.Insets;

public final class Insets2 {
    public static final Insets2 NONE = new Insets2(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    /**
     * Arguments are in the order left, top, right, bottom. Calling the constructor directly
     * bypasses the NONE sharing that of provides.
     */
    public Insets2(int i, int i2, int i5, int i6) {
        this.left = i;
        this.top = i2;
        this.right = i5;
        this.bottom = i6;
    }

    /**
     * Takes the maximum of each edge; for example, (4,0,0,8) and (2,6,0,1) give (4,6,0,8).
     */
    public static Insets2 max(Insets2 insets2, Insets2 insets22) {
        return of(Math.max(insets2.left, insets22.left), Math.max(insets2.top, insets22.top), Math.max(insets2.right, insets22.right), Math.max(insets2.bottom, insets22.bottom));
    }

    public static Insets2 of(int i, int i2, int i5, int i6) {
        if (i == 0 && i2 == 0 && i5 == 0 && i6 == 0) {
            return NONE;
        }
        return new Insets2(i, i2, i5, i6);
    }

    public static Insets2 fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public final Insets toPlatformInsets() {
        int i = this.right;
        int i2 = this.bottom;
        return Insets.of(this.left, this.top, i, i2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Insets2.class != obj.getClass()) {
            return false;
        }
        Insets2 insets2 = (Insets2) obj;
        if (this.bottom != insets2.bottom || this.left != insets2.left || this.right != insets2.right || this.top != insets2.top) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier hash over left, top, right and bottom, which agrees with equals.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + '}';
    }
}
