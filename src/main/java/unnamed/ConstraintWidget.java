package unnamed;

/**
 * The widget of the copied constraint-layout chain code (library copy; fields keep the copy's
 * short names). Anchors: 0 left, 1 right, 2 top, 3 bottom, 4 baseline, 5 center. Dimension
 * behaviours: 0 fixed, 1 wrap content, 2 match parent, 3 match constraint.
 */
public class ConstraintWidget {
    /** Anchor types as ConstraintAnchor keeps them (ordinal + 1, see StringUtils2.nameOf), per index of Q. */
    private static final int[] ANCHOR_TYPES = {2, 4, 3, 5, 6, 7};
    /** Anchors, indexed as above. */
    public final ConstraintAnchor[] Q = new ConstraintAnchor[6];
    /** Left (I), top (J), right (K) and bottom (L) anchors, the same objects as in Q. */
    public final ConstraintAnchor I;
    public final ConstraintAnchor J;
    public final ConstraintAnchor K;
    public final ConstraintAnchor L;
    /** Whether the widget has a baseline (baseline anchors only connect between such widgets). */
    public boolean E = false;
    /** Next widget of the chain, per orientation. */
    public final ConstraintWidget[] m0 = new ConstraintWidget[2];
    /** Next match-constraint widget of the chain, per orientation. */
    public final ConstraintWidget[] l0 = new ConstraintWidget[2];
    /** Visibility: 0 visible, 4 invisible, 8 gone. */
    public int g0 = 0;
    /** Dimension behaviour per orientation. */
    public final int[] p0 = {0, 0};
    /** Resolved match-constraint default per orientation (0 spread, 1 wrap, 2 percent, 3 ratio). */
    public final int[] t = {0, 0};
    /** Chain weights per orientation; -1 when unset. */
    public final float[] k0 = {-1.0f, -1.0f};
    /** Match-constraint default, min and max of the width (r, u, v) and the height (s, x, y). */
    public int r = 0;
    public int u = 0;
    public int v = 0;
    public int s = 0;
    public int x = 0;
    public int y = 0;
    /** Horizontal and vertical chain style: 0 spread, 1 spread inside, 2 packed. */
    public int i0 = 0;
    public int j0 = 0;
    /** Horizontal and vertical bias. */
    public float d0 = 0.5f;
    public float e0 = 0.5f;
    /** Whether the widget sits in a barrier, per orientation. */
    public final boolean[] S = {false, false};
    /** Debug name. */
    public String h0 = null;
    public int width = 0;
    public int height = 0;
    /** The widget whose size a percent dimension refers to (the parent). */
    public ConstraintWidget ratioTarget = null;
    /** Percent of the ratio target's width and height for a percent dimension. */
    public float horizontalMultiplier = 1.0f;
    public float verticalMultiplier = 1.0f;
    /** Width / height ratio of a ratio dimension (0: none). */
    public float dimensionRatio = 0.0f;
    /** Layout runs of the dependency graph, per orientation (set by the graph that lays the widget out). */
    public HorizontalLayoutWidget horizontalRun = null;
    public VerticalLayoutWidget verticalRun = null;
    /** Id of the WidgetGroup holding the widget, per orientation; -1 when none. */
    public int horizontalGroup = -1;
    public int verticalGroup = -1;

    public ConstraintWidget() {
        for (int i = 0; i < Q.length; i++) {
            Q[i] = new ConstraintAnchor(this, ANCHOR_TYPES[i]);
        }
        I = Q[0];
        J = Q[2];
        K = Q[1];
        L = Q[3];
    }

    /** Length along the orientation: the width for 0, the height otherwise. */
    public int j(int orientation) {
        return orientation == 0 ? width : height;
    }
}
