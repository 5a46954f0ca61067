/*
 * Holds one variable of a linear constraint solver and the list of LinearSystem2 rows that
 * reference it. addToRow and removeFromRow maintain that list without duplicates. updateFromSystem
 * and removeFromSystem pass a change on to every referencing row and then empty the list, and
 * reset returns the fields to their defaults.
 */
package unnamed;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    public int type;

    /**
     * -1 is the unset value that reset restores; the same holds for index.
     */
    public int id = -1;

    public int index = -1;
    public int mark = 0;
    public boolean isConstant = false;
    public float constantValue;
    public final float[] coefficients = new float[9];
    public final float[] tempValues = new float[9];
    /**
     * Only the first clientEquationCount slots are valid. The array doubles when full; for
     * example, adding a 17th distinct row grows it from 16 to 32.
     */
    public LinearSystem2[] clientEquations = new LinearSystem2[16];
    public int clientEquationCount = 0;
    /** Number of rows whose weights list this variable. */
    public int usageInRowCount = 0;
    public int position = 0;
    public boolean inPool;

    public SolverVariable(int type) {
        this.type = type;
    }

    public final void addToRow(LinearSystem2 linearSystem2) {
        int i = 0;
        while (true) {
            int i2 = this.clientEquationCount;
            if (i < i2) {
                // Rows are compared by identity, so adding the same row twice leaves the list
                // unchanged.
                if (this.clientEquations[i] == linearSystem2) {
                    return;
                }
                i++;
            } else {
                LinearSystem2[] linearSystem2Arr = this.clientEquations;
                if (i2 >= linearSystem2Arr.length) {
                    this.clientEquations = Arrays.copyOf(linearSystem2Arr, linearSystem2Arr.length * 2);
                }
                LinearSystem2[] linearSystem2Arr2 = this.clientEquations;
                int i3 = this.clientEquationCount;
                linearSystem2Arr2[i3] = linearSystem2;
                this.clientEquationCount = i3 + 1;
                return;
            }
        }
    }

    public final void removeFromRow(LinearSystem2 linearSystem2) {
        int i = 0;
        int i2 = this.clientEquationCount;
        while (true) {
            if (i >= i2) {
                i = -1;
                break;
            } else if (this.clientEquations[i] == linearSystem2) {
                break;
            } else {
                i++;
            }
        }
        // Shifts later entries left to close the gap, which keeps their order. Removing a row that
        // is not present changes nothing.
        if (i != -1) {
            while (i < i2 - 1) {
                LinearSystem2[] linearSystem2Arr = this.clientEquations;
                int i3 = i + 1;
                linearSystem2Arr[i] = linearSystem2Arr[i3];
                i = i3;
            }
            this.clientEquationCount--;
        }
    }

    public final void reset() {
        this.type = 5;
        this.mark = 0;
        this.id = -1;
        this.index = -1;
        this.constantValue = 0.0f;
        this.isConstant = false;
        int i = this.clientEquationCount;
        // Nulls only the used slots; the array keeps whatever size it has grown to.
        for (int i2 = 0; i2 < i; i2++) {
            this.clientEquations[i2] = null;
        }
        this.clientEquationCount = 0;
        this.position = 0;
        this.inPool = false;
        Arrays.fill(this.tempValues, 0.0f);
    }

    @Override
    public final int compareTo(Object o) {
        SolverVariable other = (SolverVariable) o;
        // Orders variables by ascending id.
        return this.id - other.id;
    }

    /**
     * Fixes the variable to a constant, marks it as not placed in a row (index -1) and passes it
     * to each referencing row's updateFromVariable. The list is then emptied in one step.
     */
    public final void updateFromSystem(LinearSystem headVariables, float value) {
        this.constantValue = value;
        this.isConstant = true;
        int count = this.clientEquationCount;
        this.index = -1;
        for (int i = 0; i < count; i++) {
            this.clientEquations[i].updateFromVariable(headVariables, this, false);
        }
        this.clientEquationCount = 0;
    }

    /**
     * Asks each referencing row to apply the given row in place of this variable, then drops all
     * references.
     */
    public final void removeFromSystem(LinearSystem headVariables, LinearSystem2 child) {
        int count = this.clientEquationCount;
        for (int i = 0; i < count; i++) {
            this.clientEquations[i].updateFromRow(headVariables, child, false);
        }
        this.clientEquationCount = 0;
    }

    @Override
    public final String toString() {
        return "" + this.id;
    }
}
