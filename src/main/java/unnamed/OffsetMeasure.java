/*
 * Adds a fixed offset to another corner size and never returns a negative size; nested offsets
 * collapse into one wrapper, so chains with equal totals compare equal.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;
import com.google.android.material.shape.CornerSize;

public final class OffsetMeasure implements CornerSize {
  public final CornerSize delegate;
  public final float offset;

  public OffsetMeasure(float offset, CornerSize delegate) {
    // Flatten nested offsets into a single delegate.
    while (delegate instanceof OffsetMeasure) {
      OffsetMeasure other = ((OffsetMeasure) delegate);
      offset += other.offset;
      delegate = other.delegate;
    }
    this.delegate = delegate;
    this.offset = offset;
  }

  @Override
  public float getCornerSize(RectF bounds) {
    // E.g. a delegate size of 4 with offset -6 gives max(0, -2), so 0.
    return Math.max(0f, delegate.getCornerSize(bounds) + offset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OffsetMeasure)) {
      return false;
    }

    OffsetMeasure that = (OffsetMeasure) o;

    return delegate.equals(that.delegate) && offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {delegate, offset});
  }
}
