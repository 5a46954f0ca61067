/*
 * A StateJob subclass that only passes its container to the superclass.
 */
package unnamed;

public final class ContextDialog extends StateJob {
    public ContextDialog(LayoutWidget container) {
        super(container);
    }
}
