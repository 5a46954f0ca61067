/*
 * Recursively bounds how far anchor offsets spread through the layout dependency graph. Both
 * methods follow each dependent node owned by another widget, adding its margin, and keep the min
 * or max. They also cross a widget's resolved size to reach its other anchor.
 */
package unnamed;

import java.util.ArrayList;

public final class LayoutOffsetCalculator {
    public LayoutWidget root;
    public ArrayList children;

    // Smallest offset reachable from the node through its dependents and the widget's opposite anchor.
    public static long computeMinOffset(DependencyNode node, long offset) {
        LayoutWidget layoutWidget = node.owner;
        ArrayList dependents = node.dependents;
        // Chain widgets end the walk, so their nodes contribute only the offset passed in.
        if (layoutWidget instanceof ChainWidget) {
            return offset;
        }
        int size = dependents.size();
        long result = offset;
        for (int i = 0; i < size; i++) {
            Resolvable resolvable = (Resolvable) dependents.get(i);
            // Nodes of the same widget are skipped here; the widget's own opposite anchor is
            // reached only through the anchor step below.
            if ((resolvable instanceof DependencyNode) && ((DependencyNode) resolvable).owner != layoutWidget) {
                result = Math.min(result, computeMinOffset((DependencyNode) resolvable, ((DependencyNode) resolvable).margin + offset));
            }
        }
        DependencyNode end = layoutWidget.endAnchor;
        DependencyNode start = layoutWidget.startAnchor;
        if (node == end) {
            // Example: offset 100 at the end anchor with resolved value 40 gives 60 for the start
            // anchor, and with start margin 8 the extra candidate is 52.
            long resolvedValue = offset - layoutWidget.getResolvedValue();
            return Math.min(Math.min(result, computeMinOffset(start, resolvedValue)), resolvedValue - start.margin);
        }
        return result;
    }

    // Largest offset reachable from the node through its dependents and the widget's opposite anchor.
    public static long computeMaxOffset(DependencyNode node, long offset) {
        LayoutWidget layoutWidget = node.owner;
        ArrayList dependents = node.dependents;
        if (layoutWidget instanceof ChainWidget) {
            return offset;
        }
        int size = dependents.size();
        long result = offset;
        for (int i = 0; i < size; i++) {
            Resolvable resolvable = (Resolvable) dependents.get(i);
            if ((resolvable instanceof DependencyNode) && ((DependencyNode) resolvable).owner != layoutWidget) {
                result = Math.max(result, computeMaxOffset((DependencyNode) resolvable, ((DependencyNode) resolvable).margin + offset));
            }
        }
        DependencyNode start = layoutWidget.startAnchor;
        DependencyNode end = layoutWidget.endAnchor;
        if (node == start) {
            // Mirror of the min case: offset 100 at the start anchor with resolved value 40 gives
            // 140, and end margin 8 adds candidate 132.
            long resolvedValue = offset + layoutWidget.getResolvedValue();
            return Math.max(Math.max(result, computeMaxOffset(end, resolvedValue)), resolvedValue - end.margin);
        }
        return result;
    }
}
