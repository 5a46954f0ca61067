package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card background: a filled rounded rectangle. With compat padding the rectangle is inset by the
 * shadow padding (CardMath) so the content area matches a card with a shadow.
 */
public class RoundRectDrawable extends Drawable {
    public float cornerRadius;
    public float shadowSize;
    public boolean compatPadding;
    public boolean preventCorners = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public final RectF boundsF = new RectF();
    public final Rect boundsI = new Rect();

    public RoundRectDrawable(int color, float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.paint.setColor(color);
        updateBounds(null);
    }

    /** Recomputes the drawn rectangle from the given bounds, or the current ones when null. */
    public final void updateBounds(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        boundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        boundsI.set(bounds);
        if (compatPadding) {
            float vInset = CardMath.calculateVerticalPadding(cornerRadius, shadowSize, preventCorners);
            float hInset = CardMath.calculateHorizontalPadding(cornerRadius, shadowSize, preventCorners);
            boundsI.inset((int) Math.ceil(hInset), (int) Math.ceil(vInset));
            boundsF.set(boundsI);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(boundsF, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
