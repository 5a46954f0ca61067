/*
 * Applies the top system inset to a view as extra top padding and, when a base height is set, as
 * extra height. Each call recomputes the values from the stored base, so repeated inset dispatches
 * do not add up.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final View view;
    public int height;
    public int topPadding;

    public InsetsPaddingListener(View view, int baseHeight, int topPadding) {
        this.height = baseHeight;
        this.view = view;
        this.topPadding = topPadding;
    }

    /**
     * With this constructor height stays 0, which still passes the check below, so the view's
     * height becomes the inset alone.
     */
    public InsetsPaddingListener(View view) {
        this.view = view;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Mask 7 is statusBars, navigationBars and captionBar together in WindowInsetsCompat.Type;
        // only the top edge of their union is used.
        int topInset = insets.getInsets(7).top;
        int baseHeight = this.height;
        View target = this.view;
        // A negative base height turns resizing off. For example, base 56 with inset 24 gives
        // height 80.
        if (baseHeight >= 0) {
            target.getLayoutParams().height = baseHeight + topInset;
            target.setLayoutParams(target.getLayoutParams());
        }
        target.setPadding(target.getPaddingLeft(), topInset + this.topPadding, target.getPaddingRight(), target.getPaddingBottom());
        // The insets are returned unconsumed.
        return insets;
    }
}
