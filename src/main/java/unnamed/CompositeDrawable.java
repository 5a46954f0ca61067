/*
 * Draws a list of child draw operations in order, handing each one this operation's stored matrix
 * along with the caller's shadow renderer, paint value and canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import com.google.android.material.shadow.ShadowRenderer;

public final class CompositeDrawable extends DrawOperation {

    public final ArrayList drawables;  // child drawables
    public final Matrix matrix;

    public CompositeDrawable(ArrayList list, Matrix matrix) {
        this.drawables = list;
        this.matrix = matrix;
    }

    // Each child is drawn with this operation's own matrix, not the one passed in
    @Override
    public final void draw(Matrix matrix1, ShadowRenderer painter, int paint, Canvas canvas) {
        var iterator = drawables.iterator();

        Matrix nextMatrix;

        // The draw call sits in the loop's update clause, so it runs only after the body has
        // fetched the child and chosen its matrix.
        for (DrawOperation drawable; iterator.hasNext();
             drawable.draw(nextMatrix, painter, paint, canvas)) {
            drawable = (DrawOperation) iterator.next();
            nextMatrix = this.matrix;
        }
    }
}
