package unnamed;

import android.view.View;

/**
 * Tab view whose badge follows a child view (Material's TabLayout.TabView).
 */
public interface TabView {
    /** Moves the badge onto the bounds of the laid-out view. */
    void onViewLaidOut(View view);
}
