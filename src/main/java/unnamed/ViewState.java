/*
 * Mutable record of four int bounds, a priority, an owning Fragment, and current and target
 * lifecycle states.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

public final class ViewState {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int priority;
    public Fragment owner;
    public Lifecycle.State currentState;
    public Lifecycle.State targetState;

    public ViewState(int priority, Fragment owner) {
        this.priority = priority;
        this.owner = owner;
        // Both states start at RESUMED; the no-argument constructor leaves them null.
        this.targetState = this.currentState = Lifecycle.State.RESUMED;
    }

    public ViewState() {}
}
