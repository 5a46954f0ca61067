package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public final class LineSegment extends MatrixPathOperation {
    public float x;
    public float y;

    // Draws the line in the operation's local space, then maps the path back.
    @Override // unnamed.MatrixPathOperation
    public final void transform(Matrix matrix, Path path) {
        // this.matrix is reused as scratch and overwritten with the inverse on every call.
        Matrix inverse = this.matrix;
        matrix.invert(inverse);
        path.transform(inverse);
        path.lineTo(this.x, this.y);
        path.transform(matrix);
    }
}
