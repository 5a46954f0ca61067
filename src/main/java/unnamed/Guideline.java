package unnamed;

/**
 * A guideline of the copied constraint-layout code: a widget that only serves as an anchor line.
 * Its anchors also admit CENTER_X / CENTER_Y partners (see ConstraintAnchor.isValidConnection).
 */
public class Guideline extends ConstraintWidget {
    /** 0 vertical line (horizontal position), 1 horizontal line. */
    public int orientation = 0;
}
