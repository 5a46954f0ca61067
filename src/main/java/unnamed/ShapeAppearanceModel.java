/*
 * Holds the corner treatment, corner size and edge treatment for each side of a Material shape,
 * and builds ShapeAppearanceBuilder instances from theme attributes. fromAttributeSet reads two
 * style resource ids from a view's attributes and passes them to fromAttributes. fromAttributes
 * then reads ShapeAppearance values from a context themed with those ids, turning each corner
 * family into a treatment through createCornerTreatment and each size through readCornerSize.
 * isRoundRect tests a model at given bounds, and toBuilder copies the twelve parts into a builder.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.evbevan.mixia.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * Per-corner treatment and size plus per-edge treatment. The no-argument constructor gives rounded
 * corners of size 0 and plain EdgeTreatment edges.
 */
public final class ShapeAppearanceModel {
   public CornerTreatment topLeftCorner;
   public CornerTreatment topRightCorner;
   public CornerTreatment bottomLeftCorner;
   public CornerTreatment bottomRightCorner;
   public CornerSize topLeftCornerSize;
   public CornerSize topRightCornerSize;
   public CornerSize bottomLeftCornerSize;
   public CornerSize bottomRightCornerSize;
   public EdgeTreatment topEdge;
   public EdgeTreatment rightEdge;
   public EdgeTreatment bottomEdge;
   public EdgeTreatment leftEdge;

   public ShapeAppearanceModel() {
      this.topLeftCorner = new RoundedCornerTreatment();
      this.topRightCorner = new RoundedCornerTreatment();
      this.bottomLeftCorner = new RoundedCornerTreatment();
      this.bottomRightCorner = new RoundedCornerTreatment();
      this.topLeftCornerSize = new AbsoluteCornerSize(0.0F);
      this.topRightCornerSize = new AbsoluteCornerSize(0.0F);
      this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0F);
      this.bottomRightCornerSize = new AbsoluteCornerSize(0.0F);
      this.topEdge = new EdgeTreatment();
      this.rightEdge = new EdgeTreatment();
      this.bottomEdge = new EdgeTreatment();
      this.leftEdge = new EdgeTreatment();
   }

   public static ShapeAppearanceBuilder fromAttributes(Context context, int themeResId, int defaultStrokeColor, AbsoluteCornerSize defaultCornerSize) {
      // themeResId is applied first. A non-zero defaultStrokeColor is then layered on as a second
      // ContextThemeWrapper, so values it defines win over the first theme.
      Context themedContext = new ContextThemeWrapper(context, themeResId);
      if(defaultStrokeColor != 0) {
         themedContext = new ContextThemeWrapper(themedContext, defaultStrokeColor);
      }

      // No AttributeSet is passed, so every value comes from the wrapped themes alone.
      TypedArray attributes = themedContext.obtainStyledAttributes(R.styleable.ShapeAppearance);

      ShapeAppearanceBuilder builder;
      try {
         // Each per-corner family falls back to the general family at index 0, which itself
         // defaults to 0 (rounded). For example, index 0 = 1 with only index 3 = 0 gives a rounded
         // top-left corner and three cut corners.
         int cornerFamily = attributes.getInt(0, 0);
         int topLeftFamily = attributes.getInt(3, cornerFamily);
         int topRightFamily = attributes.getInt(4, cornerFamily);
         int bottomLeftFamily = attributes.getInt(2, cornerFamily);
         int bottomRightFamily = attributes.getInt(1, cornerFamily);
         // Sizes cascade the same way: a per-corner size at index 6 to 9 falls back to index 5,
         // which falls back to defaultCornerSize.
         CornerSize cornerSize = readCornerSize(attributes, 5, defaultCornerSize);
         CornerSize topLeftSize = readCornerSize(attributes, 8, cornerSize);
         CornerSize topRightSize = readCornerSize(attributes, 9, cornerSize);
         CornerSize bottomLeftSize = readCornerSize(attributes, 7, cornerSize);
         CornerSize bottomRightSize = readCornerSize(attributes, 6, cornerSize);
         // Only the four corners and their sizes are assigned here; the edges keep whatever the
         // builder's constructor gives them.
         builder = new ShapeAppearanceBuilder();
         builder.topLeftCorner = createCornerTreatment(topLeftFamily);
         builder.topLeftCornerSize = topLeftSize;
         builder.topRightCorner = createCornerTreatment(topRightFamily);
         builder.topRightCornerSize = topRightSize;
         builder.bottomLeftCorner = createCornerTreatment(bottomLeftFamily);
         builder.bottomLeftCornerSize = bottomLeftSize;
         builder.bottomRightCorner = createCornerTreatment(bottomRightFamily);
         builder.bottomRightCornerSize = bottomRightSize;
      } finally {
         // Recycling in finally returns the TypedArray even if a read throws; in that case the
         // exception propagates and no builder is returned.
         attributes.recycle();
      }

      return builder;
   }

   public static ShapeAppearanceBuilder fromAttributeSet(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
      // With no size attribute anywhere, corners get an absolute size of 0.
      AbsoluteCornerSize defaultCornerSize = new AbsoluteCornerSize(0);
      TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
      int themeResId = attributes.getResourceId(0, 0);
      int overlayResId = attributes.getResourceId(1, 0);
      // Both ids are read before recycling. An id of 0 means absent, and a 0 overlay skips the
      // second wrapper in fromAttributes.
      attributes.recycle();
      return fromAttributes(context, themeResId, overlayResId, defaultCornerSize);
   }

   /** Family 0 is rounded, 1 is cut; any other value gives the default rounded treatment. */
   public static CornerTreatment createCornerTreatment(int cornerFamily) {
      if(cornerFamily == 1) {
         return new CutCornerTreatment();
      }
      return new RoundedCornerTreatment();
   }

   public static CornerSize readCornerSize(TypedArray a, int index, CornerSize defaultCornerSize) {
      // peekValue gives null for an absent attribute, which leads to the default.
      TypedValue value = a.peekValue(index);
      if(value != null) {
         int type = value.type;
         // 5：尺寸值，6：分数值
         if(type == 5) {
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
         }
         // TYPE_FRACTION (6): for "50%", getFraction(1, 1) gives 0.5, a size relative to the
         // shape's bounds. Integers, references and other types fall through to the default.
         if(type == 6) {
            return new RelativeCornerSize(value.getFraction(1.0F, 1.0F));
         }
      }

      return defaultCornerSize;
   }

   /**
    * True only when all edges are exactly EdgeTreatment (subclasses fail), all corners are
    * RoundedCornerTreatment or a subclass, and all sizes resolve to the same float for these
    * bounds.
    */
   public final boolean isRoundRect(RectF bounds) {
      boolean edgesAreDefault = this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class);
      // Sizes are compared as exact floats after resolving against bounds. An absolute 10 and a
      // relative 0.1 on 100×100 bounds both give 10 and count as equal.
      float cornerSize = this.topLeftCornerSize.getCornerSize(bounds);
      boolean cornerSizesEqual = this.topRightCornerSize.getCornerSize(bounds) == cornerSize && this.bottomRightCornerSize.getCornerSize(bounds) == cornerSize && this.bottomLeftCornerSize.getCornerSize(bounds) == cornerSize;
      boolean cornersAreRounded = this.topRightCorner instanceof RoundedCornerTreatment && this.topLeftCorner instanceof RoundedCornerTreatment && this.bottomLeftCorner instanceof RoundedCornerTreatment && this.bottomRightCorner instanceof RoundedCornerTreatment;

      return edgesAreDefault && cornerSizesEqual && cornersAreRounded;
   }

   public final ShapeAppearanceBuilder toBuilder() {
      // Only references are copied, so the model and the builder share the same treatment and size
      // objects.
      ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder(0);
      builder.topLeftCorner = this.topLeftCorner;
      builder.topRightCorner = this.topRightCorner;
      builder.bottomLeftCorner = this.bottomLeftCorner;
      builder.bottomRightCorner = this.bottomRightCorner;
      builder.topLeftCornerSize = this.topLeftCornerSize;
      builder.topRightCornerSize = this.topRightCornerSize;
      builder.bottomLeftCornerSize = this.bottomLeftCornerSize;
      builder.bottomRightCornerSize = this.bottomRightCornerSize;
      builder.topEdge = this.topEdge;
      builder.rightEdge = this.rightEdge;
      builder.bottomEdge = this.bottomEdge;
      builder.leftEdge = this.leftEdge;
      return builder;
   }

   /**
    * All twelve fields stay null, so isRoundRect would throw until each one is assigned.
    */
   public ShapeAppearanceModel(int unused) {
   }
}
