/*
 * Answers roundness, consumption and system window insets straight from the wrapped platform
 * WindowInsets, so nothing is cached here.
 */
package unnamed;

import android.view.WindowInsets;

/** Insets impl backed by platform WindowInsets. */
public class WindowInsetsImpl extends WindowInsetsCompat {
    public final WindowInsets platformInsets;

    public WindowInsetsImpl(WindowInsetsCompat2 host, WindowInsets platformInsets) {
        super(host);
        this.platformInsets = platformInsets;
    }

    @Override
    public boolean isRound() {
        return platformInsets.isRound();
    }

    @Override
    public boolean isConsumed() {
        return platformInsets.isConsumed();
    }

    @Override
    public Insets2 getSystemWindowInsets() {
        // Packs the four per-side system window insets in left, top, right, bottom order, for
        // example 0, 63, 0, 126 with a status bar and a navigation bar.
        return Insets2.of(platformInsets.getSystemWindowInsetLeft(), platformInsets.getSystemWindowInsetTop(),
                platformInsets.getSystemWindowInsetRight(), platformInsets.getSystemWindowInsetBottom());
    }
}
