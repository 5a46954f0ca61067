package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Reads one axis of a ConstraintLayout. Orientation 0 is horizontal, and any other value is
 * vertical.
 */
public final class AxisHelper {

    public final int orientation;
    public final ConstraintLayout layout;

    public AxisHelper(ConstraintLayout layout, int orientation) {
        this.orientation = orientation;
        this.layout = layout;
    }

    /**
     * Extends the view's edge outward by b and the margin. Example: right 100, b.right 4,
     * rightMargin 8 gives 112.
     */
    public final int getOuterEnd(View view) {
        switch (this.orientation) {
            case 0:
                return view.getRight() + ((LayoutParams) view.getLayoutParams()).b.right + ((ViewGroup.MarginLayoutParams) ((LayoutParams) view.getLayoutParams())).rightMargin;
            default:
                return view.getBottom() + ((LayoutParams) view.getLayoutParams()).b.bottom + ((ViewGroup.MarginLayoutParams) ((LayoutParams) view.getLayoutParams())).bottomMargin;
        }
    }

    /**
     * Mirrors getOuterEnd by subtracting both amounts. Example: left 20, b.left 4, leftMargin 8
     * gives 8.
     */
    public final int getOuterStart(View view) {
        switch (this.orientation) {
            case 0:
                return (view.getLeft() - ((LayoutParams) view.getLayoutParams()).b.left) - ((ViewGroup.MarginLayoutParams) ((LayoutParams) view.getLayoutParams())).leftMargin;
            default:
                return (view.getTop() - ((LayoutParams) view.getLayoutParams()).b.top) - ((ViewGroup.MarginLayoutParams) ((LayoutParams) view.getLayoutParams())).topMargin;
        }
    }

    public final int getInnerSpace() {
        switch (this.orientation) {
            case 0:
                ConstraintLayout constraintLayout = this.layout;
                return constraintLayout.n - constraintLayout.D();
            default:
                ConstraintLayout constraintLayout2 = this.layout;
                return constraintLayout2.o - constraintLayout2.B();
        }
    }

    public final int getPadding() {
        switch (this.orientation) {
            case 0:
                return this.layout.C();
            default:
                return this.layout.E();
        }
    }
}
