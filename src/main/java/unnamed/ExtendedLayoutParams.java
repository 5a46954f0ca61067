/*
 * Margin layout params that also carry a CoordinatorLayout.Behavior. Each constructor only
 * forwards to the matching superclass constructor, so behavior starts null and callers assign it
 * afterwards.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExtendedLayoutParams extends ViewGroup.MarginLayoutParams {
    public CoordinatorLayout.Behavior behavior;

    public ExtendedLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public ExtendedLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ExtendedLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public ExtendedLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
