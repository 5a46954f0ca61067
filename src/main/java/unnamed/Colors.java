package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Resolves a colour resource against the context's theme. */
public final class Colors {
    private Colors() {
    }

    public static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
