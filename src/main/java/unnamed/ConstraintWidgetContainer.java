package unnamed;

/** The root of the copied constraint-layout code: holds the horizontal and vertical chains. */
public class ConstraintWidgetContainer extends ConstraintWidget {
    /** Number of horizontal (z0) and vertical (A0) chains. */
    public int z0 = 0;
    public int A0 = 0;
    /** Horizontal (C0) and vertical (B0) chain heads. */
    public ConstraintChain[] C0 = new ConstraintChain[4];
    public ConstraintChain[] B0 = new ConstraintChain[4];

    /** Registers the chain that starts at widget in the given orientation. */
    public void addChain(ConstraintWidget widget, int orientation) {
        if (orientation == 0) {
            if (z0 + 1 >= C0.length) {
                C0 = java.util.Arrays.copyOf(C0, C0.length * 2);
            }
            C0[z0++] = new ConstraintChain(widget, 0, false);
        } else {
            if (A0 + 1 >= B0.length) {
                B0 = java.util.Arrays.copyOf(B0, B0.length * 2);
            }
            B0[A0++] = new ConstraintChain(widget, 1, false);
        }
    }
}
