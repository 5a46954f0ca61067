package unnamed;

import android.view.WindowInsets;

/** Insets type bits: status bars 1, navigation bars 2, caption bar 4, ime 8, system gestures 16,
 * mandatory system gestures 32, tappable element 64, display cutout 128. */
public abstract class InsetsType {
    public static final int STATUS_BARS = 1;
    public static final int NAVIGATION_BARS = 2;
    public static final int LAST = 256;

    /** Index of a single type bit in an Insets2[] by type. */
    public static int indexOf(int type) {
        return Integer.numberOfTrailingZeros(type);
    }

    /** The platform WindowInsets.Type mask for a mask of these bits (API 30). */
    public static int toPlatformType(int typeMask) {
        int result = 0;
        for (int i = 1; i <= LAST; i <<= 1) {
            if ((typeMask & i) == 0) {
                continue;
            }
            switch (i) {
                case 1: result |= WindowInsets.Type.statusBars(); break;
                case 2: result |= WindowInsets.Type.navigationBars(); break;
                case 4: result |= WindowInsets.Type.captionBar(); break;
                case 8: result |= WindowInsets.Type.ime(); break;
                case 16: result |= WindowInsets.Type.systemGestures(); break;
                case 32: result |= WindowInsets.Type.mandatorySystemGestures(); break;
                case 64: result |= WindowInsets.Type.tappableElement(); break;
                case 128: result |= WindowInsets.Type.displayCutout(); break;
                default: break;
            }
        }
        return result;
    }
}
