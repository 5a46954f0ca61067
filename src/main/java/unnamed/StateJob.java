/*
 * A layout dependency node that accepts a resolved value once and then notifies its dependents in
 * list order.
 */
package unnamed;

import java.util.ArrayList;

public class StateJob extends DependencyNode {
    public int wrapValue;

    public StateJob(LayoutWidget constraintWidget) {
        super(constraintWidget);
        if (constraintWidget instanceof HorizontalLayoutWidget) {
            // Type 2 for horizontal widgets, 3 for all others.
            this.type = 2;
        } else {
            this.type = 3;
        }
    }

    @Override
    public final void complete(int value) {
        boolean alreadyResolved = this.resolved;
        // Repeated calls are ignored, so dependents are notified once; each dependent's update
        // receives the dependent itself as its argument.
        if (!alreadyResolved) {
            this.resolved = true;
            this.value = value;
            ArrayList dependencies = this.dependents;
            int size = dependencies.size();
            int index = 0;
            while (index < size) {
                Resolvable dependency = (Resolvable) dependencies.get(index);
                index++;
                dependency.update(dependency);
            }
        }
    }
}
