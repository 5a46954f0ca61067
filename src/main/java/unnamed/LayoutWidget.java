/*
 * One axis of a widget's layout, modelled as a dependency graph: each run owns a size node
 * (sizeRun) and start and end position nodes. setDependency and connectRuns link these nodes to
 * nodes of other runs, and the resolve*Anchor helpers map a constraint anchor's target to the
 * matching node of the target widget's horizontal or vertical run. applyConstraint works only once
 * both target nodes are resolved: it first settles the size according to dimensionMode, then
 * places start and end inside the space left between the two targets.
 */
package unnamed;

public abstract class LayoutWidget implements Resolvable {
    public int dimensionMode;
    public int orientation;
    public int strength;
    public StateJob dimension;

    public ConstraintWidget widget;

    public int dimensionState;

    /**
     * Size node of this run; getResolvedValue and applyConstraint read the resolved size from
     * here.
     */
    public final StateJob sizeRun = new StateJob(this);

    public final DependencyNode startAnchor, endAnchor;

    public boolean resolved;

    public LayoutWidget(ConstraintWidget widget) {
        this.orientation = 0;
        this.resolved = false;
        this.startAnchor = new DependencyNode(this);
        this.endAnchor = new DependencyNode(this);
        this.strength = 1;
        this.widget = widget;
    }

    /**
     * Records the link both ways: from lists to as a target, and to lists from as a dependent; the
     * offset replaces any earlier margin on from.
     */
    public static void setDependency(DependencyNode from, DependencyNode to,
                                     int offset) {
        from.targets.add(to);
        from.margin = offset;
        to.dependents.add(from);
    }

    /**
     * Gives null when the anchor has no target. Type codes 1 and 3 pick the target widget's
     * horizontal start and end, 2 and 4 its vertical start and end, and 5 its vertical baseline
     * node; any other code gives null.
     */
    public static DependencyNode resolveTargetAnchor(ConstraintAnchor anchor) {
        ConstraintAnchor target = anchor.target;
        if (target == null) return null;
        ConstraintWidget tw = target.owner;
        int targetType = StringUtils2.ordinalOf(target.type);
        if (targetType == 1) {
            return tw.horizontalRun.startAnchor;
        } else if (targetType == 2) {
            return tw.verticalRun.startAnchor;
        } else if (targetType == 3) {
            return tw.horizontalRun.endAnchor;
        } else if (targetType == 4) {
            return tw.verticalRun.endAnchor;
        } else if (targetType == 5) {
            return tw.verticalRun.baselineAnchor;
        } else {
            return null;
        }
    }

    /**
     * The run comes from orientation (0 horizontal, anything else vertical), and codes 1 and 2
     * both map to its start, 3 and 4 to its end; code 5 and any other code give null.
     */
    public static DependencyNode resolveOrientedAnchor(ConstraintAnchor anchor, int orientation) {
        ConstraintAnchor target = anchor.target;
        if (target == null) return null;
        ConstraintWidget tw = target.owner;
        LayoutWidget run = orientation == 0 ? tw.horizontalRun : tw.verticalRun;
        int targetType = StringUtils2.ordinalOf(target.type);
        if (targetType == 1 || targetType == 2) {
            return run.startAnchor;
        } else if (targetType == 3 || targetType == 4) {
            return run.endAnchor;
        } else {
            return null;
        }
    }

    /**
     * Makes from depend on two nodes, to and this run's sizeRun, and stores index as its scale and
     * group as its dimension; group also lists from as a dependent.
     */
    public final void connectRuns(DependencyNode from, DependencyNode to, int index,
                                  StateJob group) {
        from.targets.add(to);
        from.targets.add(this.sizeRun);
        from.scale = index;
        from.dimension = group;
        to.dependents.add(from);
        group.dependents.add(from);
    }

    /**
     * Uses the widget's u and v bounds for node 0 and its x and y bounds otherwise; a v or y of
     * zero or below adds no upper bound.
     */
    public final int clampDimension(int value, int node) {
        if (node == 0) {
            ConstraintWidget widget = this.widget;
            int maximum = widget.v;
            int minimum = Math.max(widget.u, value);
            if (maximum > 0) {
                minimum = Math.min(maximum, value);
            }

            if (minimum != value) {
                value = minimum;
            }
        } else {
            ConstraintWidget widget = this.widget;
            int maximum = widget.y;
            int minimum = Math.max(widget.x, value);
            if (maximum > 0) {
                minimum = Math.min(maximum, value);
            }

            if (minimum != value) {
                value = minimum;
            }
        }

        return value;
    }

    /**
     * Returns 0 until the size node is resolved, so callers cannot tell an unresolved size from a
     * real size of 0.
     */
    public long getResolvedValue() {
        return this.sizeRun.resolved ? this.sizeRun.value : 0L;
    }

    public abstract void resolveDimension();

    public abstract void updateRun();

    public abstract void resetRun();

    public abstract boolean canResolve();

    /**
     * Both anchors need a target, since the returned nodes are dereferenced without a null check;
     * nothing happens until both nodes are resolved.
     */
    public final void applyConstraint(ConstraintAnchor startAnchor, ConstraintAnchor endAnchor, int orientation) {
        DependencyNode start = resolveTargetAnchor(startAnchor);
        DependencyNode end = resolveTargetAnchor(endAnchor);
        if (start.resolved && end.resolved) {
            int startAnchorValue = start.value + startAnchor.getResolvedMargin();
            int endAnchorValue = end.value - endAnchor.getResolvedMargin();
            int distance = endAnchorValue - startAnchorValue;
            StateJob run = this.sizeRun;
            // A size is computed here only while it is still unresolved and dimensionState is 3;
            // otherwise an earlier size is kept.
            if (!run.resolved && this.dimensionState == 3) {
                switch (this.dimensionMode) {
                    case 0:
                        int size = clampDimension(distance, orientation);
                        run.resolve(size);
                        break;
                    case 1:
                        // Mode 1 takes the smaller of the clamped wrap size and the available
                        // distance, e.g. wrap 120 and distance 90 give 90.
                        int maxSize = clampDimension(run.wrapValue, orientation);
                        run.resolve(Math.min(maxSize, distance));
                        break;
                    case 2:
                        ConstraintWidget parent = this.widget.ratioTarget;
                        if (parent != null) {
                            LayoutWidget targetGroup = orientation == 0 ? parent.horizontalRun : parent.verticalRun;
                            StateJob dim = targetGroup.sizeRun;
                            if (dim.resolved) {
                                float ratio = (orientation == 0 ? this.widget.horizontalMultiplier : this.widget.verticalMultiplier);
                                // Example: ratioTarget size 200 and multiplier 0.5 give (int)
                                // 100.5 = 100, which is then clamped.
                                int value = (int) (dim.value * ratio + 0.5F);
                                run.resolve(clampDimension(value, orientation));
                            }
                        }
                        break;
                    case 3:
                        ConstraintWidget widget = this.widget;
                        LayoutWidget horizontalRun = widget.horizontalRun;
                        LayoutWidget verticalRun = widget.verticalRun;
                        // When both runs are in mode 3 with state 3, neither size can come from
                        // the other, so this run stays unresolved.
                        if (horizontalRun.dimensionState != 3 || horizontalRun.dimensionMode != 3
                                || verticalRun.dimensionState != 3 || verticalRun.dimensionMode != 3) {
                            LayoutWidget parentRun = orientation == 0 ? widget.verticalRun : widget.horizontalRun;
                            boolean resolved = parentRun.sizeRun.resolved;
                            if (resolved) {
                                float ratio = widget.dimensionRatio;
                                int value;
                                if (orientation == 1) {
                                    // Vertical runs divide the other axis's size by the ratio and
                                    // horizontal runs multiply it: ratio 2 and width 300 give
                                    // height 150, and height 150 gives width 300.
                                    value = (int) (parentRun.sizeRun.value / ratio + 0.5F);
                                } else {
                                    value = (int) (ratio * parentRun.sizeRun.value + 0.5F);
                                }

                                run.resolve(value);
                            }
                        }
                }
            }

            if (run.resolved) {
                int resolvedSize = run.value;
                // A size that exactly fills the space puts each anchor at its target plus or minus
                // its margin.
                if (resolvedSize == distance) {
                    this.startAnchor.resolve(startAnchorValue);
                    this.endAnchor.resolve(endAnchorValue);
                    return;
                }

                float bias = orientation == 0 ? this.widget.d0 : this.widget.e0;
                // Both sides attached to the same node: center on it
                if (start == end) {
                    startAnchorValue = start.value;
                    endAnchorValue = end.value;
                    bias = 0.5F;
                }
                // Free space is split by the bias, rounding with +0.5: targets 0 and 100, size 40
                // and bias 0.5 give start 30 and end 70.
                this.startAnchor.resolve((int) ((endAnchorValue - startAnchorValue - resolvedSize) * bias + (startAnchorValue + 0.5F)));
                this.endAnchor.resolve(this.startAnchor.value + run.value);
            }
        }
    }
}
