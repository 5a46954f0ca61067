package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Drawing helpers of Glide's TransformationUtils that CenterCropTransform uses.
 */
public final class BitmapUtils {
    public static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /** Draws the source into the target through the matrix. */
    public static void drawWithMatrix(Bitmap source, Bitmap target, Matrix matrix) {
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, matrix, PAINT);
        canvas.setBitmap(null);
    }
}
