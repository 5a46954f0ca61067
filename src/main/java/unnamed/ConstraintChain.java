/*
 * Plain mutable holder with public fields. Only the widget, orientation and fillsParent are fixed
 * at construction; the anchors, chainWidgets and the numeric and boolean fields start as null, 0
 * or false.
 */
package unnamed;

import java.util.ArrayList;

public final class ConstraintChain {
    public boolean dirty;
    public boolean resolved;
    public final ConstraintWidget widget;
    public ConstraintWidget leftAnchor = null;
    public ConstraintWidget rightAnchor = null;
    public ConstraintWidget topAnchor = null;
    public ConstraintWidget bottomAnchor = null;
    public ConstraintWidget baselineAnchor = null;
    public ConstraintWidget centerAnchor = null;
    public float weight = 0.0f;
    public boolean wrapped = false;
    public boolean visible = false;
    public int chainSize = 0;
    public int chainIndex = 0;
    public ArrayList chainWidgets = null;
    public final int orientation;
    public final boolean fillsParent;

    public ConstraintChain(ConstraintWidget constraintWidget, int i, boolean z) {
        this.widget = constraintWidget;
        this.orientation = i;
        this.fillsParent = z;
    }
}
