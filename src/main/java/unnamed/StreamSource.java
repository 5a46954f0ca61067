package unnamed;

/** Is asked whether an item is ready and told when its state changes (dispose true when it goes away). */
public interface StreamSource {
    boolean isReady(StateToken stateToken);

    void onStateChanged(StateToken item, boolean dispose);
}
