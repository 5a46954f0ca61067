/*
 * Insets implementation backed by platform WindowInsets. getInsets converts the type mask with
 * InsetsType.toPlatformType and wraps the platform result, while attaching to a view does nothing.
 * CONSUMED_INSETS wraps WindowInsets.CONSUMED with no host.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsApi30 extends WindowInsetsImpl {
    public static final WindowInsetsCompat2 CONSUMED_INSETS =
            WindowInsetsCompat2.fromInsets(null, WindowInsets.CONSUMED);

    public WindowInsetsApi30(WindowInsetsCompat2 host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }

    @Override
    public final void onViewAttached(View rootView) {

    }

    @Override
    public Insets2 getInsets(int typeMask) {
        android.graphics.Insets insets = platformInsets.getInsets(InsetsType.toPlatformType(typeMask));
        return Insets2.fromInsets(insets);
    }

}
