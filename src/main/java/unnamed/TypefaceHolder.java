package unnamed;

import android.graphics.Typeface;

/**
 * Text helper a FontRequestCallback updates once a font is fetched (Material's CollapsingTextHelper).
 */
public interface TypefaceHolder {
    /** Takes the typeface; true when it differs from the one held. */
    boolean updateTypeface(Typeface typeface);

    /** Lays the text out again. */
    void refresh(boolean force);
}
