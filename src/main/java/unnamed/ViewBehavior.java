package unnamed;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A child's behaviour in a coordinator layout, made from the layout_behavior attribute with the
 * (Context, AttributeSet) constructor; told when it is attached to its CoordinatorParams.
 */
public abstract class ViewBehavior {
    public ViewBehavior() {
    }

    public ViewBehavior(Context context, AttributeSet attrs) {
    }

    public void attachParams(CoordinatorParams params) {
    }
}
