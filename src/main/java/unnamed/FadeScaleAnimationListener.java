/*
 * Animator update listener that copies a Float animated value onto the owner's target view: kind 0
 * sets alpha, and any other kind sets both X and Y scale.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class FadeScaleAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final FadeScaleDelegate owner;
    public final int kind;

    public FadeScaleAnimationListener(FadeScaleDelegate owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                AnimatedViewDelegate delegate = this.owner;
                // getClass() on a null owner throws NullPointerException before any view is
                // touched; the animated value must be a Float or the cast fails.
                delegate.getClass();
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                delegate.targetView.setAlpha(floatValue);
                return;
            default:
                AnimatedViewDelegate delegate2 = this.owner;
                delegate2.getClass();
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                View view = delegate2.targetView;
                view.setScaleX(floatValue2);
                view.setScaleY(floatValue2);
                return;
        }
    }
}
