/*
 * Drives a horizontal swipe-to-dismiss drag for a SwipeBehavior through view-drag callbacks.
 * Capture records the pointer and the view's starting left edge. Drags are then clamped to one
 * view width on the allowed side or sides of that edge, vertical movement is locked, and the view
 * fades as it moves away. On release the view settles either back at its start or a full width off
 * to one side.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

public final class SwipeDismissDragCallback extends Toaster {
   /**
    * -1 means no pointer holds the view; it is set on capture and reset on release.
    */
   public int activePointerId;
   public final SwipeBehavior swipeBehavior;
   /**
    * Left edge at capture time; clamping, fading and release targets are all measured from it.
    */
   public int originalLeft;

   public SwipeDismissDragCallback(final SwipeBehavior behavior) {
      super(28);
      this.swipeBehavior = behavior;
      this.activePointerId = -1;
   }

   @Override
   public final int clampViewPositionHorizontal(final View child, final int left, final int dx) {
      final WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
      boolean rtl;
      // Layout direction 1 is right-to-left, which mirrors the allowed side.
      if (ViewCompat.getLayoutDirection(child) == 1) {
         rtl = true;
      } else {
         rtl = false;
      }

      final int direction = this.swipeBehavior.d;
      int minLeft;
      int maxLeft;
      int width;
      // Direction value 0 allows [start, start+width] in left-to-right layouts and [start-width,
      // start] in right-to-left ones; 1 reverses this; any other value allows both sides.
      if (direction == 0) {
         if (rtl) {
            minLeft = this.originalLeft - child.getWidth();
            maxLeft = this.originalLeft;
         } else {
            minLeft = this.originalLeft;
            width = child.getWidth();
            maxLeft = minLeft + width;
         }
      } else if (direction != 1) {
         minLeft = this.originalLeft - child.getWidth();
         final int start = this.originalLeft;
         maxLeft = child.getWidth() + start;
      } else if (rtl) {
         minLeft = this.originalLeft;
         width = child.getWidth();
         maxLeft = minLeft + width;
      } else {
         minLeft = this.originalLeft - child.getWidth();
         maxLeft = this.originalLeft;
      }

      // Example: start 0, width 300, direction 0, left-to-right: a left of -50 clamps to 0 and 400
      // clamps to 300.
      return Math.min(Math.max(minLeft, left), maxLeft);
   }

   @Override
   public final int clampViewPositionVertical(final View child, final int top, final int dy) {
      // Returning the current top keeps the view from moving vertically.
      return child.getTop();
   }

   @Override
   public final int getViewHorizontalDragRange(final View child) {
      return child.getWidth();
   }

   @Override
   public final void onViewCaptured(final View child, final int pointerId) {
      this.activePointerId = pointerId;
      this.originalLeft = child.getLeft();
      final ViewParent parent = child.getParent();
      if (parent != null) {
         final SwipeBehavior behavior = this.swipeBehavior;
         // The behavior's flag is true only while the parent is told to stop intercepting touches.
         behavior.c = true;
         parent.requestDisallowInterceptTouchEvent(true);
         behavior.c = false;
      }
   }

   @Override
   public final void onViewDragStateChanged(final int state) {
   }

   @Override
   public final void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
      final float width = (float)child.getWidth();
      final SwipeBehavior behavior = this.swipeBehavior;
      // Example: width 200 with fractions 0.1 and 0.6 gives fade bounds 20 and 120, so a distance
      // of 70 gives alpha 1 - 50/100 = 0.5.
      final float fadeStart = width * behavior.e;
      final float fadeEnd = (float)child.getWidth() * behavior.f;
      final float distance = (float)Math.abs(left - this.originalLeft);
      if (distance <= fadeStart) {
         child.setAlpha(1.0F);
      } else if (distance >= fadeEnd) {
         child.setAlpha(0.0F);
      } else {
         child.setAlpha(Math.min(Math.max(0.0F, 1.0F - (distance - fadeStart) / (fadeEnd - fadeStart)), 1.0F));
      }
   }

   @Override
   public final void onViewReleased(final View child, final float xVelocity, final float yVelocity) {
      this.activePointerId = -1;
      final int width = child.getWidth();
      boolean dismiss = false;
      final SwipeBehavior behavior = this.swipeBehavior;
      int targetLeft;
      settle: {
         // A fling is judged by its direction, and a slow release by the distance moved.
         if (xVelocity != 0.0F) {
            final WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
            boolean rtl;
            if (ViewCompat.getLayoutDirection(child) == 1) {
               rtl = true;
            } else {
               rtl = false;
            }

            // Value 2 lets a fling either way dismiss; any value other than 0, 1 or 2 makes every
            // fling settle back.
            final int direction = behavior.d;
            // A fling only dismisses when it points in an allowed swipe direction
            if (direction != 2 && (direction == 0 ? rtl ? !(xVelocity < 0.0F) : !(xVelocity > 0.0F)
                    : direction != 1 || (rtl ? !(xVelocity > 0.0F) : !(xVelocity < 0.0F)))) {
               targetLeft = this.originalLeft;
               break settle;
            }
         } else {
            final int distance = child.getLeft() - this.originalLeft;
            // Example: width 300 gives a threshold of 150; a move of 149 settles back, and a move
            // of 150 dismisses.
            final int threshold = Math.round(child.getWidth() * 0.5F);
            if (Math.abs(distance) < threshold) {
               targetLeft = this.originalLeft;
               break settle;
            }
         }

         // A leftward fling always exits left; otherwise the view exits on the side it has been
         // dragged to.
         if (!(xVelocity < 0.0F)) {
            final int currentLeft = child.getLeft();
            final int start = this.originalLeft;
            if (currentLeft >= start) {
               targetLeft = start + width;
            } else {
               targetLeft = this.originalLeft - width;
            }
         } else {
            targetLeft = this.originalLeft - width;
         }

         dismiss = true;
      }

      // SettleRunnable is posted only while settleCapturedViewAt reports that settling is still
      // under way.
      if (behavior.a.settleCapturedViewAt(targetLeft, child.getTop())) {
         // The dismiss decision is handed to SettleRunnable, which runs on the next animation
         // frame.
         final SettleRunnable settleTask = new SettleRunnable(behavior, child, dismiss);
         final WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
         ViewCompat.postOnAnimation(child, settleTask);
      }
   }

   @Override
   public final boolean tryCaptureView(final View child, final int pointerId) {
      final int capturedPointer = this.activePointerId;
      // A new pointer is refused while another one holds the view, and the behavior's own check on
      // the child must also pass.
      return (capturedPointer == -1 || capturedPointer == pointerId) && this.swipeBehavior.v(child);
   }
}
