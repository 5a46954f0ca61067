package unnamed;

/**
 * Four values kept together, such as the four preference keys of one output target (path, tree
 * URI, target type, display label).
 */
public final class SubmitCallback {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public SubmitCallback(Object first, Object second, Object third, Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
