package unnamed;

/**
 * The run of a chain of widgets; LayoutOffsetCalculator stops its offset walk at it.
 */
public abstract class ChainWidget extends LayoutWidget {
    public ChainWidget(ConstraintWidget widget) {
        super(widget);
    }
}
