package unnamed;

import android.view.View;

/**
 * The clear-text end-icon delegate, whose icon fades and scales in and out.
 */
public class FadeScaleDelegate extends AnimatedViewDelegate {
    public FadeScaleDelegate(View targetView) {
        super(targetView);
    }
}
