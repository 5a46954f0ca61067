package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of an OnBackPressedCallback that OnBackPressedCancellable edits: the cancellables that
 * remove it and the hook run when its enabled state changes.
 */
public class BackPressedCallback {
    public final CopyOnWriteArrayList cancellables = new CopyOnWriteArrayList();
    public ActionCallback enabledChangedCallback;
}
