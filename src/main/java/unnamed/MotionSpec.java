/*
 * Turns an animator resource into per-property timing and value records. a inflates the resource
 * and passes either the set's child animators or the single animator to b. b requires every entry
 * to be an ObjectAnimator and, keyed by property name, stores its PropertyValuesHolder array in
 * the b map and a TimingSpec with delay, duration, interpolator and repeat settings in timings.
 * equals and hashCode look at timings only.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public final class MotionSpec {
   public final SimpleArrayMap timings = new SimpleArrayMap();
   public final SimpleArrayMap b = new SimpleArrayMap();

   public static MotionSpec a(Context context, int resId) {
      try {
         Animator animator = AnimatorInflater.loadAnimator(context, resId);
         // Only the direct children of an AnimatorSet are read. A nested set among them reaches b
         // and is rejected because it is not an ObjectAnimator.
         if (animator instanceof AnimatorSet) {
            return b(((AnimatorSet)animator).getChildAnimations());
         }

         if (animator != null) {
            ArrayList animators = new ArrayList();
            animators.add(animator);
            return b(animators);
         }

         return null;
      } catch (Exception e) {
         Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(resId), e);
         return null;
      }
   }

   public static MotionSpec b(ArrayList animators) {
      MotionSpec spec = new MotionSpec();
      int size = animators.size();

      for (int i = 0; i < size; i++) {
         Animator animator = (Animator)animators.get(i);
         if (!(animator instanceof ObjectAnimator)) {
            StringBuilder message = new StringBuilder("Animator must be an ObjectAnimator: ");
            message.append(animator);
            throw new IllegalArgumentException(message.toString());
         }

         ObjectAnimator objectAnimator = (ObjectAnimator)animator;
         String propertyName = objectAnimator.getPropertyName();
         PropertyValuesHolder[] values = objectAnimator.getValues();
         // When two animators target the same property name, only the later one is kept in both
         // maps.
         spec.b.put(propertyName, values);
         String timingName = objectAnimator.getPropertyName();
         long startDelay = objectAnimator.getStartDelay();
         long duration = objectAnimator.getDuration();
         TimeInterpolator interpolator = objectAnimator.getInterpolator();
         // Standard framework interpolators are swapped for the shared instances
         if (!(interpolator instanceof AccelerateDecelerateInterpolator) && interpolator != null) {
            if (interpolator instanceof AccelerateInterpolator) {
               interpolator = Interpolators.ACCELERATE;
            } else if (interpolator instanceof DecelerateInterpolator) {
               interpolator = Interpolators.DECELERATE;
            }
         } else {
            interpolator = Interpolators.ACCELERATE_DECELERATE;
         }

         TimingSpec timing = new TimingSpec();
         timing.repeatCount = 0;
         timing.repeatMode = 1;
         timing.delay = startDelay;
         timing.duration = duration;
         timing.interpolator = interpolator;
         // The animator's own repeat values always replace the defaults set just above.
         timing.repeatCount = objectAnimator.getRepeatCount();
         timing.repeatMode = objectAnimator.getRepeatMode();
         spec.timings.put(timingName, timing);
      }

      return spec;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }

      if (!(other instanceof MotionSpec)) {
         return false;
      }

      MotionSpec spec = (MotionSpec)other;
      // Two specs with equal timings compare equal even when their b maps differ.
      return this.timings.equals(spec.timings);
   }

   @Override
   public final int hashCode() {
      return this.timings.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("\n");
      builder.append(MotionSpec.class.getName());
      builder.append('{');
      builder.append(Integer.toHexString(System.identityHashCode(this)));
      builder.append(" timings: ");
      builder.append(this.timings);
      builder.append("}\n");
      return builder.toString();
   }
}
