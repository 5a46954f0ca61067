package unnamed;

import java.util.ArrayList;

/**
 * A position in the layout dependency graph (an edge of a LayoutWidget run). It resolves once all
 * its targets are resolved: to its single non-dimension target's value plus margin, where a scaled
 * dimension makes the margin scale times that dimension's value.
 */
public class DependencyNode implements Resolvable {
    public final LayoutWidget owner;
    /** Anchor or dimension type (StateJob: 2 horizontal, 3 vertical dimension). */
    public int type = 0;
    /** Nodes to tell when this one resolves. */
    public final ArrayList dependents = new ArrayList();
    /** Nodes this one waits for. */
    public final ArrayList targets = new ArrayList();
    public int margin = 0;
    /** Factor applied to dimension's value to give the margin (when dimension is set). */
    public int scale = 1;
    public StateJob dimension = null;
    public boolean resolved = false;
    public int value = 0;

    public DependencyNode(LayoutWidget owner) {
        this.owner = owner;
    }

    public void resolve(int value) {
        complete(value);
    }

    /** Fixes the value (first call wins) and tells each dependent. */
    public void complete(int value) {
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (int i = 0; i < dependents.size(); i++) {
            Resolvable dependent = (Resolvable) dependents.get(i);
            dependent.update(dependent);
        }
    }

    @Override
    public void update(Resolvable dependency) {
        DependencyNode target = null;
        int count = 0;
        for (int i = 0; i < targets.size(); i++) {
            DependencyNode node = (DependencyNode) targets.get(i);
            if (!node.resolved) {
                return;
            }
            if (!(node instanceof StateJob)) {
                target = node;
                count++;
            }
        }
        if (target != null && count == 1) {
            if (dimension != null) {
                if (!dimension.resolved) {
                    return;
                }
                margin = scale * dimension.value;
            }
            resolve(target.value + margin);
        }
    }

    @Override
    public String toString() {
        return (owner.widget != null ? owner.widget.h0 : "?") + ":" + type + "(" + (resolved ? value : "unresolved") + ")";
    }
}
