/*
 * A HistoryCallback subclass built with the value 9 that passes both primary and secondary integer
 * events to CallbackOwner's static dispatch methods for its owner.
 */
package unnamed;

public final class ForwardingCallback extends HistoryCallback {
    public final CallbackOwner owner;

    public ForwardingCallback(CallbackOwner owner) {
        super(9, owner);
        this.owner = owner;
    }

    @Override
    public final void handle(int value) {
        CallbackOwner.dispatch(this.owner, value);
    }

    @Override
    public final void handleSecondary(int value) {
        CallbackOwner.dispatchSecondary(this.owner, value);
    }
}
