package unnamed;

/**
 * The vertical run of a widget (orientation 1): its start and end nodes are the top and bottom
 * edges, and it also holds the baseline node.
 */
public abstract class VerticalLayoutWidget extends LayoutWidget {
    public final DependencyNode baselineAnchor = new DependencyNode(this);

    public VerticalLayoutWidget(ConstraintWidget widget) {
        super(widget);
        this.orientation = 1;
        this.startAnchor.type = 3;
        this.endAnchor.type = 5;
        this.baselineAnchor.type = 6;
    }
}
