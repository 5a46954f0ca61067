package unnamed;

/** The horizontal run of a widget (orientation 0): its start and end nodes are the left and right edges. */
public abstract class HorizontalLayoutWidget extends LayoutWidget {
    public HorizontalLayoutWidget(ConstraintWidget widget) {
        super(widget);
        this.orientation = 0;
        this.startAnchor.type = 2;
        this.endAnchor.type = 4;
    }
}
