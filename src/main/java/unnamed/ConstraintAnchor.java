/*
 * One end of a link between widgets, holding its target anchor, margins, a resolved final value
 * and a solver variable. connectWithCheck validates a pairing with isValidConnection, then records
 * the link both ways: target on this side and this anchor in the target's dependents set. reset
 * undoes the link, so dependents stays a reverse index of incoming connections. The dependents set
 * feeds addDependentsToSolver and hasResolvedDependents.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class ConstraintAnchor {
    public final ConstraintWidget owner;
    public final int type;
    /**
     * Anchor this one is connected to; null means unconnected, which isConnected reports.
     */
    public ConstraintAnchor target;
    /**
     * Anchors whose target is this one; created on the first incoming connect and set back to null
     * once reset removes the last of them.
     */
    public HashSet dependents = null;
    public int margin = 0;
    /**
     * Integer.MIN_VALUE means no gone margin, so getResolvedMargin falls back to margin.
     */
    public int goneMargin = Integer.MIN_VALUE;
    /**
     * finalValue is only meaningful while this flag is true; setFinalValue sets both, reset clears
     * both.
     */
    public boolean finalValueSet;
    public int finalValue;
    public SolverVariable solverVariable;

    public ConstraintAnchor(ConstraintWidget constraintWidget, int i) {
        this.owner = constraintWidget;
        this.type = i;
    }

    public final void connect(ConstraintAnchor constraintAnchor, int i) {
        connectWithCheck(constraintAnchor, i, Integer.MIN_VALUE, false);
    }

    /**
     * A null target resets the anchor and still reports true; the boolean skips the validity
     * check; an invalid target returns false and leaves every field unchanged.
     */
    public final boolean connectWithCheck(ConstraintAnchor constraintAnchor, int i, int i2, boolean z) {
        if (constraintAnchor == null) {
            reset();
            return true;
        }
        if (!z && !isValidConnection(constraintAnchor)) {
            return false;
        }
        this.target = constraintAnchor;
        if (constraintAnchor.dependents == null) {
            constraintAnchor.dependents = new HashSet();
        }
        HashSet hashSet = this.target.dependents;
        if (hashSet != null) {
            hashSet.add(this);
        }
        this.margin = i;
        this.goneMargin = i2;
        return true;
    }

    /**
     * Passes the owner of each incoming anchor to WidgetGroup.assignWidgetGroup with the same int,
     * list and group; does nothing when there are no dependents.
     */
    public final void addDependentsToSolver(int i, WidgetGroup widgetGroup, ArrayList arrayList) {
        HashSet hashSet = this.dependents;
        if (hashSet != null) {
            Iterator it = hashSet.iterator();
            while (it.hasNext()) {
                WidgetGroup.assignWidgetGroup(((ConstraintAnchor) it.next()).owner, i, arrayList, widgetGroup);
            }
        }
    }

    /**
     * Reads the resolved finalValue, not the margin field, and returns 0 until setFinalValue has
     * been called.
     */
    public final int getMargin() {
        if (!this.finalValueSet) {
            return 0;
        }
        return this.finalValue;
    }

    // Visibility 8 means the widget is gone; the gone margin applies when the target's owner is gone.
    public final int getResolvedMargin() {
        ConstraintWidget constraintWidget = this.owner;
        if (constraintWidget.g0 == 8) {
            return 0;
        }
        ConstraintAnchor constraintAnchor;
        // Example: margin 8, goneMargin 16; if the target's owner has g0 8 the result is 16,
        // otherwise 8, and with no target or no gone margin set it is 8.
        return (this.goneMargin == Integer.MIN_VALUE || (constraintAnchor = this.target) == null || constraintAnchor.owner.g0 != 8) ? this.margin : this.goneMargin;
    }

    /**
     * Maps the ordinal of type to one of the owner's K, L, I, J anchors; ordinals 0 and 5 to 8
     * yield null, and any other ordinal throws.
     */
    public final ConstraintAnchor getAnchorForType() {
        int iV = StringUtils2.ordinalOf(this.type);
        ConstraintWidget constraintWidget = this.owner;
        switch (iV) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
                return null;
            case 1:
                return constraintWidget.K;
            case 2:
                return constraintWidget.L;
            case 3:
                return constraintWidget.I;
            case 4:
                return constraintWidget.J;
            default:
                throw new AssertionError(StringUtils2.nameOf(this.type));
        }
    }

    /**
     * True as soon as one incoming anchor's getAnchorForType result is itself connected; false
     * with no dependents.
     */
    public final boolean hasResolvedDependents() {
        HashSet hashSet = this.dependents;
        if (hashSet == null) {
            return false;
        }
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            if (((ConstraintAnchor) it.next()).getAnchorForType().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return this.target != null;
    }

    /**
     * Equal types pass, except type 6, which needs the E flag on both owners. Otherwise the switch
     * is chosen by the ordinal of this type while cases test the target's raw type: e.g. ordinal 1
     * accepts target type 2 or 4, and also 8 when the target's owner is a Guideline.
     */
    public final boolean isValidConnection(ConstraintAnchor constraintAnchor) {
        if (constraintAnchor == null) {
            return false;
        }
        ConstraintWidget constraintWidget = constraintAnchor.owner;
        int i = constraintAnchor.type;
        int i2 = this.type;
        if (i == i2) {
            if (i2 != 6) {
                return true;
            }
            ConstraintWidget constraintWidget2 = this.owner;
            return constraintWidget.E && constraintWidget2.E;
        }
        switch (StringUtils2.ordinalOf(i2)) {
            case 0:
            case 7:
            case 8:
                return false;
            case 1:
            case 3:
                boolean z = i == 2 || i == 4;
                return constraintWidget instanceof Guideline ? z || i == 8 : z;
            case 2:
            case 4:
                boolean z2 = i == 3 || i == 5;
                return constraintWidget instanceof Guideline ? z2 || i == 9 : z2;
            case 5:
                return (i == 2 || i == 4) ? false : true;
            case 6:
                return (i == 6 || i == 8 || i == 9) ? false : true;
            default:
                throw new AssertionError(StringUtils2.nameOf(this.type));
        }
    }

    /**
     * Drops the target's dependents set when this was its last entry, so later checks see null
     * rather than an empty set. This anchor's own dependents set is cleared without changing the
     * target fields of the anchors in it.
     */
    public final void reset() {
        ConstraintAnchor constraintAnchor = this.target;
        if (constraintAnchor != null) {
            HashSet hashSet = constraintAnchor.dependents;
            if (hashSet != null) {
                hashSet.remove(this);
                if (this.target.dependents.size() == 0) {
                    this.target.dependents = null;
                }
            }
        }
        this.dependents = null;
        this.target = null;
        this.margin = 0;
        this.goneMargin = Integer.MIN_VALUE;
        this.finalValueSet = false;
        this.finalValue = 0;
    }

    /**
     * Only the first call allocates; later calls reuse the existing variable through reset().
     */
    public final void createSolverVariable() {
        SolverVariable solverVariable = this.solverVariable;
        if (solverVariable == null) {
            this.solverVariable = new SolverVariable(1);
        } else {
            solverVariable.reset();
        }
    }

    /**
     * Marks the value as resolved so getMargin starts returning it.
     */
    public final void setFinalValue(int i) {
        this.finalValue = i;
        this.finalValueSet = true;
    }

    @Override
    public final String toString() {
        // Owner's h0 followed by the type name, e.g. "h0value:NAME".
        return this.owner.h0 + ":" + StringUtils2.nameOf(this.type);
    }
}
