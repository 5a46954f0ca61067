/*
 * Holds the timing of one animated property (delay, duration, interpolator and repeat settings) as
 * public fields that callers set directly. equals and hashCode compare interpolators only by
 * class, so two separate instances of one interpolator class count as equal and hash alike.
 */
package unnamed;

import android.animation.TimeInterpolator;

/**
 * One property's timing in a MotionSpec (Material's MotionTiming). Equal when every field is
 * equal and the interpolators are of the same class.
 */
public final class TimingSpec {
    public long delay;
    public long duration;
    public TimeInterpolator interpolator;
    public int repeatCount;
    public int repeatMode;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TimingSpec)) {
            return false;
        }
        TimingSpec timing = (TimingSpec) other;
        return this.delay == timing.delay && this.duration == timing.duration
                && this.repeatCount == timing.repeatCount && this.repeatMode == timing.repeatMode
                && (this.interpolator == null ? timing.interpolator == null
                        : timing.interpolator != null && this.interpolator.getClass() == timing.interpolator.getClass());
    }

    @Override
    public final int hashCode() {
        // Each long is folded to an int by XORing its high and low 32 bits, as Long.hashCode does;
        // a delay of 300 has zero high bits and folds to 300.
        int result = ((int) (this.delay ^ (this.delay >>> 32))) * 31 + (int) (this.duration ^ (this.duration >>> 32));
        result = result * 31 + (this.interpolator == null ? 0 : this.interpolator.getClass().hashCode());
        return (result * 31 + this.repeatCount) * 31 + this.repeatMode;
    }

    @Override
    public final String toString() {
        // Prints the interpolator's class, not its state, matching what equals compares.
        return "\n" + TimingSpec.class.getName() + '{' + Integer.toHexString(System.identityHashCode(this))
                + " delay: " + this.delay + " duration: " + this.duration + " interpolator: "
                + (this.interpolator == null ? null : this.interpolator.getClass())
                + " repeatCount: " + this.repeatCount + " repeatMode: " + this.repeatMode + "}\n";
    }
}
