package unnamed;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * The state of a swipe-to-dismiss behaviour (Material's SwipeDismissBehavior) that its drag
 * callback reads and sets.
 */
public class SwipeBehavior {
    /** The drag helper that settles the view. */
    public ViewDragHelper a;
    /** Set while the behaviour asks the parent not to intercept touches. */
    public boolean c;
    /** Swipe direction: 0 start to end, 1 end to start, 2 either way. */
    public int d = 2;
    /** Fade start and end, as fractions of the view's width. */
    public float e = 0.0f;
    public float f = 0.5f;
    public SwipeDismissBehavior.OnDismissListener listener;

    /** Whether the view may be swiped away; any view may. */
    public boolean v(View view) {
        return true;
    }
}
