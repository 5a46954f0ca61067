package unnamed;

import android.view.View;

/** Hears a view animation: start, end (advance) and cancel (onViewClick, with the view). */
public interface AnimationStepListener {
    void start();

    void advance();

    void onViewClick(View view);
}
