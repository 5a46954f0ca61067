package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A fragment operation waiting on its special effects (androidx SpecialEffectsController's
 * Operation): pending holds the effects' signals; complete runs the completion listeners once.
 */
public class SpecialEffectsOperation {
    public final HashSet pending = new HashSet();
    public final ArrayList completionListeners = new ArrayList();
    public boolean isComplete;

    public void complete() {
        if (this.isComplete) {
            return;
        }
        this.isComplete = true;
        for (Object listener : this.completionListeners) {
            ((Runnable) listener).run();
        }
    }
}
