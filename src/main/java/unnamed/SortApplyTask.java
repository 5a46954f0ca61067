/*
 * Applies the sort order held in a shared one-slot array to the current picker adapter. It then
 * runs an optional callback that refreshes the empty-list text.
 */
package unnamed;

/** After the sort was changed: the list takes the new order and its empty text is updated. */
public final class SortApplyTask implements Runnable {
    public final FilePickerAdapter[] adapterRef;
    public final SortOption[] sortOrder;
    public final Runnable emptyStateUpdater;
    public final int kind;

    public SortApplyTask(FilePickerAdapter[] adapterRef, SortOption[] sortOrder, Runnable emptyStateUpdater, int kind) {
        this.adapterRef = adapterRef;
        this.sortOrder = sortOrder;
        this.emptyStateUpdater = emptyStateUpdater;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilePickerAdapter adapter = this.adapterRef[0];
        // Either slot may still be empty, for example before the adapter exists; in that case only
        // the empty-state callback runs.
        if (adapter != null && this.sortOrder.length > 0 && this.sortOrder[0] != null) {
            adapter.setSortOrder(this.sortOrder[0]);
        }
        if (this.emptyStateUpdater != null) {
            this.emptyStateUpdater.run();
        }
    }
}
