/*
 * Holds one row of a linear system as a sparse set of variable weights in three parallel arrays.
 * nextIndex links the arrays into a chain from head, ordered by ascending variable id. Adding or
 * removing a term updates the variable's usage count and calls its addToRow or removeFromRow with
 * the owning system. remove marks a freed slot with id -1 so it can be reused, tail and full track
 * where the next slot comes from, and the arrays double when no slot is free. Every lookup walks
 * the chain, so it costs time linear in size.
 */
package unnamed;

import java.util.Arrays;

public final class SolverRow {

    public final LinearSystem2 system;
    public int size = 0;
    public int capacity = 8;
    public int[] variableIds = new int[8];
    public int[] nextIndex = new int[8];
    public float[] weights = new float[8];
    /**
     * Array index of the first chain node, or -1 when the row is empty.
     */
    public int head = -1;
    /**
     * Last slot used while the arrays fill in order. Once full is set, it points instead at a
     * candidate slot for reuse.
     */
    public int tail = -1;
    public boolean full = false;
    public final SolverCache cache;

    public SolverRow(LinearSystem2 system, SolverCache cache) {
        this.system = system;
        this.cache = cache;
    }

    /**
     * Adds value to the variable's existing weight, inserting a new term if the variable is
     * absent. Values within 0.001 of zero are ignored after registering the variable. A sum within
     * 0.001 of zero removes the term: 0.5 plus -0.5005 gives -0.0005, which snaps to 0 and unlinks
     * the node.
     */
    public final void addOrUpdate(SolverVariable variable, float value, boolean notifyVariable) {
        cache.register(variable);
        if (value > -0.001f && value < 0.001f) {
            return;
        }
        // When the row is empty, the first term goes into slot 0.
        if (head == -1) {
            head = 0;
            weights[head] = value;
            variableIds[head] = variable.id;
            nextIndex[head] = -1;
            variable.usageInRowCount++;
            variable.addToRow(system);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
                return;
            }
            return;
        }
        int current = head;
        int previous = -1;
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == variable.id) {
                weights[current] = weights[current] + value;
                if (weights[current] > -0.001f && weights[current] < 0.001f) {
                    weights[current] = 0.0f;
                }
                if (weights[current] == 0.0f) {
                    if (current == head) {
                        head = nextIndex[current];
                    } else {
                        nextIndex[previous] = nextIndex[current];
                    }
                    // notifyVariable controls only the removeFromRow call; the usage count and
                    // size drop either way.
                    if (notifyVariable) {
                        variable.removeFromRow(system);
                    }
                    if (full) {
                        tail = current;
                    }
                    variable.usageInRowCount--;
                    size--;
                    return;
                }
                return;
            }
            // previous ends as the last node with a smaller id, and a new term is linked after it
            // so that ids stay ascending.
            if (variableIds[current] < variable.id) {
                previous = current;
            }
            current = nextIndex[current];
            count++;
        }
        // Pick a free slot: after the tail, a reused one, or a freshly grown one.
        int assignedIndex = tail + 1;
        if (full) {
            // When the arrays are full and the tail slot still holds an id other than -1, nothing
            // was freed there. The index is then pushed past the end to force a scan or growth.
            assignedIndex = variableIds[tail] != -1 ? variableIds.length : tail;
        }
        // When the index is past the end but there are fewer live terms than slots, the first slot
        // whose id is -1 is found by scanning from 0.
        if (assignedIndex >= variableIds.length && size < variableIds.length) {
            assignedIndex = 0;
            while (assignedIndex < variableIds.length && variableIds[assignedIndex] != -1) {
                assignedIndex++;
            }
        }
        // With no free slot, capacity doubles and the term takes the first new index. With 8 slots
        // it goes to index 8 of 16, and tail becomes 8 after the increment below.
        if (assignedIndex >= variableIds.length) {
            assignedIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = assignedIndex - 1;
            weights = Arrays.copyOf(weights, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndex = Arrays.copyOf(nextIndex, capacity);
        }
        variableIds[assignedIndex] = variable.id;
        weights[assignedIndex] = value;
        // Links the new slot right after the last smaller id, or at the head if no smaller id
        // exists.
        if (previous != -1) {
            nextIndex[assignedIndex] = nextIndex[previous];
            nextIndex[previous] = assignedIndex;
        } else {
            nextIndex[assignedIndex] = head;
            head = assignedIndex;
        }
        variable.usageInRowCount++;
        variable.addToRow(system);
        size++;
        if (!full) {
            tail++;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Calls removeFromRow for each linked variable still present in the cache, then resets the
     * chain markers. The array contents stay in place, and later inserts start again at slot 0.
     */
    public final void clear() {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            SolverVariable variable = cache.variables[variableIds[current]];
            if (variable != null) {
                variable.removeFromRow(system);
            }
            current = nextIndex[current];
            count++;
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    public final float getWeight(SolverVariable variable) {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == variable.id) {
                return weights[current];
            }
            current = nextIndex[current];
            count++;
        }
        return 0.0f;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Position means order along the chain, not array index; a position out of range yields null.
     */
    public final SolverVariable getVariableAt(int targetIndex) {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            if (count == targetIndex) {
                return cache.variables[variableIds[current]];
            }
            current = nextIndex[current];
            count++;
        }
        return null;
    }

    /**
     * Same positional walk as getVariableAt; a position out of range yields 0.
     */
    public final float getWeightAt(int targetIndex) {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            if (count == targetIndex) {
                return weights[current];
            }
            current = nextIndex[current];
            count++;
        }
        return 0.0f;
    }

    /**
     * Sets the weight outright instead of adding to it. Exactly 0 removes the term, while a tiny
     * nonzero value is stored. New terms follow the same slot and growth rules as addOrUpdate.
     */
    public final void put(SolverVariable variable, float value) {
        cache.register(variable);
        if (value == 0.0f) {
            remove(variable, true);
            return;
        }
        if (head == -1) {
            head = 0;
            weights[head] = value;
            variableIds[head] = variable.id;
            nextIndex[head] = -1;
            variable.usageInRowCount++;
            variable.addToRow(system);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                    return;
                }
                return;
            }
            return;
        }
        int current = head;
        int previous = -1;
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == variable.id) {
                weights[current] = value;
                return;
            }
            if (variableIds[current] < variable.id) {
                previous = current;
            }
            current = nextIndex[current];
            count++;
        }
        int assignedIndex = tail + 1;
        if (full) {
            assignedIndex = variableIds[tail] != -1 ? variableIds.length : tail;
        }
        if (assignedIndex >= variableIds.length && size < variableIds.length) {
            assignedIndex = 0;
            while (assignedIndex < variableIds.length && variableIds[assignedIndex] != -1) {
                assignedIndex++;
            }
        }
        if (assignedIndex >= variableIds.length) {
            assignedIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = assignedIndex - 1;
            weights = Arrays.copyOf(weights, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndex = Arrays.copyOf(nextIndex, capacity);
        }
        variableIds[assignedIndex] = variable.id;
        weights[assignedIndex] = value;
        if (previous != -1) {
            nextIndex[assignedIndex] = nextIndex[previous];
            nextIndex[previous] = assignedIndex;
        } else {
            nextIndex[assignedIndex] = head;
            head = assignedIndex;
        }
        variable.usageInRowCount++;
        variable.addToRow(system);
        size++;
        if (!full) {
            tail++;
        }
        // full is also set as soon as live terms fill every slot, so the next insert scans for a
        // reusable slot or grows the arrays.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            full = true;
            tail = variableIds.length - 1;
        }
    }

    /**
     * Unlinks the node, marks its slot free with id -1 and returns the removed weight, or 0 if the
     * variable is absent. When the arrays are full, tail moves to the freed slot so the next
     * insert can reuse it.
     */
    public final float remove(SolverVariable variable, boolean notifyVariable) {
        int current = head;
        int previous = -1;
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == variable.id) {
                if (current == head) {
                    head = nextIndex[current];
                } else {
                    nextIndex[previous] = nextIndex[current];
                }
                if (notifyVariable) {
                    variable.removeFromRow(system);
                }
                variable.usageInRowCount--;
                size--;
                variableIds[current] = -1;
                if (full) {
                    tail = current;
                }
                return weights[current];
            }
            previous = current;
            current = nextIndex[current];
            count++;
        }
        return 0.0f;
    }

    @Override
    public final String toString() {
        // Builds the terms in chain order, each appended as " -> weight : variable".
        int index = head;
        String str = "";
        int count = 0;
        while (index != -1 && count < size) {
            str = StringUtils2.builderOf(StringUtils2.builderOf(StringUtils2.concat(str, " -> ")).append(weights[index]).append(" : ").toString())
                    .append(cache.variables[variableIds[index]]).toString();
            index = nextIndex[index];
            count++;
        }
        return str;
    }
}
