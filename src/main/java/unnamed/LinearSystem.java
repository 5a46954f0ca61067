package unnamed;

import java.util.ArrayList;

/**
 * The equation collector of the copied constraint-layout chain code: each call turns a relation
 * between solver variables into a row (greater/lower relations get a slack variable) and keeps it.
 * Short names as in the copy: f greater-than, g lower-than, e equality, b centering, c add a row,
 * l create a row.
 */
public final class LinearSystem {
    public final SolverCache cache;
    public final ArrayList<LinearSystem2> rows = new ArrayList<>();

    public LinearSystem(SolverCache cache) {
        this.cache = cache;
    }

    public LinearSystem2 l() {
        return new LinearSystem2(this);
    }

    public void c(LinearSystem2 row) {
        rows.add(row);
    }

    /** Gives the variable an id and stores it in the cache, unless it has one already. */
    public SolverVariable register(SolverVariable variable) {
        return cache.register(variable);
    }

    private SolverVariable slack() {
        return register(new SolverVariable(2));
    }

    /** a = b + margin. */
    public LinearSystem2 e(SolverVariable a, SolverVariable b, int margin, int strength) {
        register(a);
        register(b);
        LinearSystem2 row = l();
        row.b = margin;
        row.d.put(a, -1.0f);
        row.d.put(b, 1.0f);
        c(row);
        return row;
    }

    /** a >= b + margin. */
    public void f(SolverVariable a, SolverVariable b, int margin, int strength) {
        register(a);
        register(b);
        LinearSystem2 row = l();
        row.b = margin;
        row.d.put(a, -1.0f);
        row.d.put(b, 1.0f);
        row.d.put(slack(), 1.0f);
        c(row);
    }

    /** a <= b + margin. */
    public void g(SolverVariable a, SolverVariable b, int margin, int strength) {
        register(a);
        register(b);
        LinearSystem2 row = l();
        row.b = margin;
        row.d.put(a, -1.0f);
        row.d.put(b, 1.0f);
        row.d.put(slack(), -1.0f);
        c(row);
    }

    /** Places the segment a..d between b + m1 and c - m2 at the given bias. */
    public void b(SolverVariable a, SolverVariable b, int m1, float bias, SolverVariable c, SolverVariable d, int m2, int strength) {
        register(a);
        register(b);
        register(c);
        register(d);
        LinearSystem2 row = l();
        if (b == c) {
            row.d.put(a, 1.0f);
            row.d.put(d, 1.0f);
            row.d.put(b, -2.0f);
        } else if (bias == 0.5f) {
            row.d.put(a, 1.0f);
            row.d.put(b, -1.0f);
            row.d.put(c, -1.0f);
            row.d.put(d, 1.0f);
            if (m1 > 0 || m2 > 0) {
                row.b = -m1 + m2;
            }
        } else if (bias <= 0.0f) {
            row.d.put(a, -1.0f);
            row.d.put(b, 1.0f);
            row.b = m1;
        } else if (bias >= 1.0f) {
            row.d.put(d, -1.0f);
            row.d.put(c, 1.0f);
            row.b = -m2;
        } else {
            row.d.put(a, 1.0f - bias);
            row.d.put(b, -(1.0f - bias));
            row.d.put(c, -bias);
            row.d.put(d, bias);
            if (m1 > 0 || m2 > 0) {
                row.b = -m1 * (1.0f - bias) + m2 * bias;
            }
        }
        c(row);
    }
}
