/*
 * Passes both constructor arguments unchanged to BroadcastMenuBase and adds nothing else.
 */
package unnamed;

public final class IntentFilterWrapper
        extends BroadcastMenuBase {
    public IntentFilterWrapper(Object closure, Object origFilter) {
        super(closure, origFilter);
    }
}
