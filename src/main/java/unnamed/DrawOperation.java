package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.material.shadow.ShadowRenderer;

/**
 * One step of a shape's compat shadow (Material's ShapePath shadow operation), drawn with the
 * given transform, renderer, elevation and canvas.
 */
public abstract class DrawOperation {
    public abstract void draw(Matrix matrix, ShadowRenderer renderer, int shadowElevation, Canvas canvas);
}
