package unnamed;

import android.graphics.PorterDuff;

/** The state sets the drawable tint code reads (AppCompat's DrawableUtils). */
public final class ColorPalette {
    public static final int[] STATE_SET = {android.R.attr.state_checked};
    public static final int[] INDEXES = new int[0];

    private ColorPalette() {
    }

    /** The tint mode of a tintMode attribute value (3 src_over, 5 src_in, 9 src_atop, 14 multiply, 15 screen, 16 add). */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 5:
                return PorterDuff.Mode.SRC_IN;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return defaultMode;
        }
    }
}
