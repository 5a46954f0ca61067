/*
 * Base for operations that transform a Path with a Matrix. Each instance owns its own Matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public abstract class MatrixPathOperation {
    public final Matrix matrix = new Matrix();

    public abstract void transform(Matrix matrix, Path path);
}
