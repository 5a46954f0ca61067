package unnamed;

import android.view.View;

/**
 * Material's end-icon delegate as FadeScaleAnimationListener sees it: the icon view it animates.
 */
public class AnimatedViewDelegate {
    public final View targetView;

    public AnimatedViewDelegate(View targetView) {
        this.targetView = targetView;
    }
}
