package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * A view's window insets: the platform insets behind the impl for this API level (the impl
 * classes are WindowInsetsCompat and its subclasses).
 */
public final class WindowInsetsCompat2 {
    public final WindowInsetsCompat impl;

    /** Insets with no platform insets behind them. */
    public WindowInsetsCompat2() {
        this.impl = new WindowInsetsCompat(this);
    }

    public WindowInsetsCompat2(WindowInsets insets) {
        this.impl = Build.VERSION.SDK_INT >= 30 ? new WindowInsetsApi30(this, insets) : new WindowInsetsImpl(this, insets);
    }

    /** Wraps platform insets; for an attached view the impl also learns its root view. */
    public static WindowInsetsCompat2 fromInsets(View view, WindowInsets insets) {
        WindowInsetsCompat2 compat = new WindowInsetsCompat2(Objects.requireNonNull(insets));
        if (view != null && view.isAttachedToWindow()) {
            compat.impl.onViewAttached(view.getRootView());
        }
        return compat;
    }

    /** The platform insets, or null when there are none behind this object. */
    public WindowInsets toWindowInsets() {
        return impl instanceof WindowInsetsImpl ? ((WindowInsetsImpl) impl).platformInsets : null;
    }
}
