package unnamed;

public final class ViewState {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int priority;
    public HostFragment owner;
    public LifecycleState currentState;
    public LifecycleState targetState;

    public ViewState(int priority, HostFragment owner) {
        this.priority = priority;
        this.owner = owner;
        // Both states start at RESUMED; the no-argument constructor leaves them null and every int
        // zero.
        this.targetState = this.currentState = LifecycleState.RESUMED;
    }

    public ViewState() {}
}
