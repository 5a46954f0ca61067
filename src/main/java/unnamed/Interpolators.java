/*
 * Holds one linear interpolator and three Material easing curves as shared static instances, so
 * callers reuse the same objects.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.material.animation.AnimationUtils;

/**
 * Shared interpolators of Material's AnimationUtils that MotionSpec and MainThreadHandler read.
 */
public final class Interpolators {
    public static final LinearInterpolator LINEAR = new LinearInterpolator();
    /**
     * Despite the names, these are not the platform accelerate/decelerate interpolators: each
     * aliases one of Material's easing curves.
     */
    public static final TimeInterpolator ACCELERATE_DECELERATE = AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR;
    public static final TimeInterpolator ACCELERATE = AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;
    public static final TimeInterpolator DECELERATE = AnimationUtils.LINEAR_OUT_SLOW_IN_INTERPOLATOR;
}
