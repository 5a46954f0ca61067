package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.List;

/**
 * Insets animation callback of one view: the insets it was prepared with, its screen location
 * before the animation and the offset applied since. Subclasses handle each animation step.
 */
public abstract class InsetsAnimationCallback {
    public final View view;
    public final int[] location = new int[2];
    public WindowInsets windowInsets;
    public int startY;
    public int offsetY;

    public InsetsAnimationCallback(View view) {
        this.view = view;
    }

    public abstract void dispatchStep(WindowInsetsCompat2 insets, List runningAnimations);
}
