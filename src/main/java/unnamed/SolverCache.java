package unnamed;

import java.util.Arrays;

/**
 * The solver's variable cache: the variables indexed by their id, so rows can keep bare ids.
 * A variable gets its id (1, 2, ...) when it is first registered.
 */
public final class SolverCache {
    public SolverVariable[] variables = new SolverVariable[32];
    public int count = 0;

    /** Gives the variable an id and stores it under that id, unless it has one already. */
    public SolverVariable register(SolverVariable variable) {
        if (variable != null && variable.id == -1) {
            variable.id = ++count;
            if (variable.id >= variables.length) {
                variables = Arrays.copyOf(variables, Math.max(variables.length * 2, variable.id + 1));
            }
            variables[variable.id] = variable;
        }
        return variable;
    }
}
