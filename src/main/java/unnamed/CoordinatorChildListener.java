/*
 * Hierarchy listener installed on a CoordinatorLayout that relays child add and remove events to
 * the layout's own optional listener stored in q.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorChildListener implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout layout;

    public CoordinatorChildListener(CoordinatorLayout layout) {
        this.layout = layout;
    }

    public final void onChildViewAdded(View parent, View child) {
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = layout.q;
        // When no listener is set, the event is simply dropped.
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewAdded(parent, child);
        }
    }

    public final void onChildViewRemoved(View parent, View child) {
        CoordinatorLayout coordinatorLayout = layout;
        // On removal the layout's p(2) runs before the relayed callback, so that listener sees the
        // layout after this call has run.
        coordinatorLayout.p(2);
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = coordinatorLayout.q;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(parent, child);
        }
    }
}
