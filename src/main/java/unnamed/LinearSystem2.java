package unnamed;

/**
 * One row of the copied constraint solver: constant b plus the weighted variables d
 * (the equation reads 0 = b + sum of weight * variable).
 */
public final class LinearSystem2 {
    public final LinearSystem system;
    public float b = 0.0f;
    public final SolverRow d;

    public LinearSystem2(LinearSystem system) {
        this.system = system;
        this.d = new SolverRow(this, system.cache);
    }
}
