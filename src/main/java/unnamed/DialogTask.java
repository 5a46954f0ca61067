package unnamed;

/**
 * Runs after the sort order of a picker changed: applies the chosen order (sortOrder[0]) to the
 * current adapter (adapters[0]), then runs the follow-up (the empty-state update). Every kind does
 * the same; the arrays are one-slot holders read at run time.
 */
public final class DialogTask implements Runnable {
    public final FilePickerAdapter[] adapters;
    public final SortOption[] sortOrder;
    public final Runnable after;
    public final int kind;

    public DialogTask(FilePickerAdapter[] adapters, SortOption[] sortOrder, Runnable after, int kind) {
        this.adapters = adapters;
        this.sortOrder = sortOrder;
        this.after = after;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilePickerAdapter adapter = adapters[0];
        if (adapter != null) {
            adapter.setSortOrder(sortOrder[0]);
        }
        if (after != null) {
            after.run();
        }
    }
}
