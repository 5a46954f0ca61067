package unnamed;

import java.util.ArrayList;

/**
 * A set of widgets connected to one another along one orientation; connected widgets are laid out
 * together. assignWidgetGroup puts a widget and everything that depends on it into one group.
 */
public final class WidgetGroup {
    private static int count = 0;

    public final ArrayList widgets = new ArrayList();
    public final int id;
    public int orientation;

    public WidgetGroup(int orientation) {
        this.id = count++;
        this.orientation = orientation;
    }

    /** Adds the widget; false when it was already in the group. */
    public boolean add(ConstraintWidget widget) {
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        return true;
    }

    /** Moves all widgets of this group into the other one. */
    public void moveTo(int orientation, WidgetGroup other) {
        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget widget = (ConstraintWidget) widgets.get(i);
            other.add(widget);
            if (orientation == 0) {
                widget.horizontalGroup = other.id;
            } else {
                widget.verticalGroup = other.id;
            }
        }
    }

    /**
     * Puts the widget into a group along the orientation (its own group if it already has one,
     * merging the given group into it), then follows the anchors that depend on its edges.
     */
    public static WidgetGroup assignWidgetGroup(ConstraintWidget widget, int orientation, ArrayList groups, WidgetGroup group) {
        int groupId = orientation == 0 ? widget.horizontalGroup : widget.verticalGroup;
        if (groupId != -1 && (group == null || groupId != group.id)) {
            for (int i = 0; i < groups.size(); i++) {
                WidgetGroup existing = (WidgetGroup) groups.get(i);
                if (existing.id == groupId) {
                    if (group != null) {
                        group.moveTo(orientation, existing);
                        groups.remove(group);
                    }
                    group = existing;
                    break;
                }
            }
        } else if (groupId != -1) {
            return group;
        }
        if (group == null) {
            group = new WidgetGroup(orientation);
            groups.add(group);
        }
        if (group.add(widget)) {
            ConstraintAnchor[] anchors = widget.Q;
            if (orientation == 0) {
                widget.horizontalGroup = group.id;
                anchors[0].addDependentsToSolver(orientation, group, groups);
                anchors[1].addDependentsToSolver(orientation, group, groups);
            } else {
                widget.verticalGroup = group.id;
                anchors[2].addDependentsToSolver(orientation, group, groups);
                anchors[4].addDependentsToSolver(orientation, group, groups);
                anchors[3].addDependentsToSolver(orientation, group, groups);
            }
            anchors[5].addDependentsToSolver(orientation, group, groups);
        }
        return group;
    }
}
