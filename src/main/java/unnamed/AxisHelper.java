/*
 * Measures child views and the layout manager's padding along one axis: orientation 0 uses
 * left/right edges and width, and any other value uses top/bottom edges and height. Child
 * measurements widen the view's own bounds by its item decoration and its layout margin, so start
 * and end span all the space the child occupies. getPadding gives where the content area begins
 * and getInnerSpace where it ends.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class AxisHelper {

    public final int orientation;
    public final RecyclerView.LayoutManager layout;

    public AxisHelper(RecyclerView.LayoutManager layout, int orientation) {
        this.orientation = orientation;
        this.layout = layout;
    }

    /**
     * End edge plus end decoration plus end margin; for example getRight 100, right decoration 4
     * and rightMargin 8 give 112.
     */
    public final int getOuterEnd(View view) {
        switch (this.orientation) {
            case 0:
                return view.getRight() + this.layout.getRightDecorationWidth(view) + ((ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) view.getLayoutParams())).rightMargin;
            default:
                return view.getBottom() + this.layout.getBottomDecorationHeight(view) + ((ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) view.getLayoutParams())).bottomMargin;
        }
    }

    /**
     * Mirror of getOuterEnd: both extras are subtracted, so getLeft 20 with decoration 4 and
     * margin 8 gives 8.
     */
    public final int getOuterStart(View view) {
        switch (this.orientation) {
            case 0:
                return (view.getLeft() - this.layout.getLeftDecorationWidth(view)) - ((ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) view.getLayoutParams())).leftMargin;
            default:
                return (view.getTop() - this.layout.getTopDecorationHeight(view)) - ((ViewGroup.MarginLayoutParams) ((RecyclerView.LayoutParams) view.getLayoutParams())).topMargin;
        }
    }

    /**
     * Returns an edge position, not a length: full size minus end padding, so width 1080 with
     * right padding 16 gives 1064.
     */
    public final int getInnerSpace() {
        switch (this.orientation) {
            case 0:
                RecyclerView.LayoutManager constraintLayout = this.layout;
                return constraintLayout.getWidth() - constraintLayout.getPaddingRight();
            default:
                RecyclerView.LayoutManager constraintLayout2 = this.layout;
                return constraintLayout2.getHeight() - constraintLayout2.getPaddingBottom();
        }
    }

    public final int getPadding() {
        switch (this.orientation) {
            case 0:
                return this.layout.getPaddingLeft();
            default:
                return this.layout.getPaddingTop();
        }
    }
}
