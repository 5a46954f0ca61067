package unnamed;

/** Something in the layout dependency graph that is told when one of its dependencies resolves. */
public interface Resolvable {
    void update(Resolvable dependency);
}
