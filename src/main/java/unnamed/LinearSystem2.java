package unnamed;

/**
 * One row of the copied constraint solver: constant b plus the weighted variables d
 * (the equation reads 0 = b + sum of weight * variable). variable is the row's pivot once the
 * row defines one.
 */
public final class LinearSystem2 {
    public final LinearSystem system;
    public float b = 0.0f;
    public final SolverRow d;
    public SolverVariable variable = null;

    public LinearSystem2(LinearSystem system) {
        this.system = system;
        this.d = new SolverRow(this, system.cache);
    }

    /** The variable got its final value: its term becomes part of the constant. */
    public void updateFromVariable(LinearSystem linearSystem, SolverVariable solved, boolean removeFromDefinition) {
        if (solved == null || !solved.isConstant) {
            return;
        }
        float weight = d.getWeight(solved);
        b += solved.constantValue * weight;
        d.remove(solved, removeFromDefinition);
        if (removeFromDefinition) {
            solved.removeFromRow(this);
        }
    }

    /**
     * The definition row's pivot is replaced by what it stands for: its weight here times the
     * definition's constant and variables.
     */
    public void updateFromRow(LinearSystem linearSystem, LinearSystem2 definition, boolean removeFromDefinition) {
        SolverVariable pivot = definition.variable;
        if (pivot == null) {
            return;
        }
        float weight = d.getWeight(pivot);
        if (weight == 0.0f) {
            return;
        }
        d.remove(pivot, removeFromDefinition);
        SolverRow definitionVariables = definition.d;
        int size = definitionVariables.getSize();
        for (int i = 0; i < size; i++) {
            SolverVariable other = definitionVariables.getVariableAt(i);
            if (other != null) {
                d.addOrUpdate(other, definitionVariables.getWeightAt(i) * weight, removeFromDefinition);
            }
        }
        b += definition.b * weight;
        if (removeFromDefinition) {
            pivot.removeFromRow(this);
        }
    }
}
