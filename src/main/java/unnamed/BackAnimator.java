/*
 * Scales a container anchored to one side as a predictive back gesture progresses. The constructor
 * reads three maximum distances from dimension resources. applyProgress pins the view on the edge
 * that matches its gravity and moves scaleX by the grow distance when the swipe starts on that
 * same edge, or by the shrink distance otherwise, while lowering scaleY. It then counter-scales
 * each direct child so the content is not distorted.
 */
package unnamed;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.mixia.R;

import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MaterialBackAnimationHelper;

public final class BackAnimator extends MaterialBackAnimationHelper {
   public final float maxGrowScaleXDistance;
   public final float maxScaleYDistance;
   public final float maxShrinkScaleXDistance;

   public BackAnimator(View view) {
      super(view);
      Resources resources = view.getResources();
      this.maxShrinkScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink);
      this.maxGrowScaleXDistance = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow);
      this.maxScaleYDistance = resources.getDimension(R.dimen.m3_back_progress_side_container_max_scale_y_distance);
   }

   public final void applyProgress(float progress, boolean fromLeftEdge, int gravity) {
      float interpolation = interpolateProgress(progress);
      WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
      View view = this.view;
      // Gravity.LEFT is 3 and Gravity.RIGHT is 5, so once relative gravity is resolved against the
      // layout direction, masking with 3 gives 3 only for left.
      int horizontalGravity = Gravity.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(view)) & 3;
      int childIndex = 0;
      int growing = 1;
      boolean gravityLeft;
      if (horizontalGravity == 3) {
         gravityLeft = true;
      } else {
         gravityLeft = false;
      }

      // growing stays 1 only when the swipe edge matches the anchored side, for example a
      // left-anchored view with fromLeftEdge true.
      if (fromLeftEdge != gravityLeft) {
         growing = 0;
      }

      int width = view.getWidth();
      int height = view.getHeight();
      float widthF = width;
      // A view with zero width or height, such as one not yet laid out, is left untouched, which
      // also avoids dividing by zero below.
      if (!(widthF <= 0.0F)) {
         float heightF = height;
         if (!(heightF <= 0.0F)) {
            float shrinkScaleX = this.maxShrinkScaleXDistance / widthF;
            float growScaleX = this.maxGrowScaleXDistance / widthF;
            float scaleYDelta = this.maxScaleYDistance / heightF;
            view.setPivotX(gravityLeft ? 0.0F : widthF);
            // With a 400 px width, a 20 px grow distance and interpolation 0.5, the fraction is
            // 0.05, the delta is 0.025 and scaleX becomes 1.025.
            float scaleXDelta = AnimationUtils.lerp(0.0F, growing == 0 ? -shrinkScaleX : growScaleX, interpolation);
            float scaleX = scaleXDelta + 1.0F;
            view.setScaleX(scaleX);
            float scaleY = 1.0F - AnimationUtils.lerp(0.0F, scaleYDelta, interpolation);
            view.setScaleY(scaleY);
            if (view instanceof ViewGroup) {
               ViewGroup group = (ViewGroup)view;

               // Counter-scale the children so their content keeps its proportions
               for (; childIndex < group.getChildCount(); childIndex++) {
                  View child = group.getChildAt(childIndex);
                  float pivotX;
                  if (gravityLeft) {
                     int rightGap = width - child.getRight();
                     pivotX = child.getWidth() + rightGap;
                  } else {
                     pivotX = -child.getLeft();
                  }

                  child.setPivotX(pivotX);
                  child.setPivotY(-child.getTop());
                  float childScaleX;
                  if (growing != 0) {
                     childScaleX = 1.0F - scaleXDelta;
                  } else {
                     childScaleX = 1.0F;
                  }

                  // With scaleX 1.025 and scaleY 0.99 while growing, childScaleX is 0.975 and
                  // childScaleY is about 1.009. A scaleY of zero falls back to 1.
                  float childScaleY = scaleY != 0.0F ? scaleX / scaleY * childScaleX : 1.0F;
                  child.setScaleX(childScaleX);
                  child.setScaleY(childScaleY);
               }
            }
         }
      }
   }
}
