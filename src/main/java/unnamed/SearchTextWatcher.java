/*
 * Text watcher that acts only after an edit, trimming the input and applying it as a filter to the
 * list that its kind selects. Kinds 0, 1 and 3 write the query into a shared one-element array,
 * pass it to a FilePickerAdapter and run an EmptyStateUpdater. Kind 2 updates a PreviewState and
 * an EntryAdapter, while kind 4 and any other kind filter a FileActionHolder or an ItemProvider.
 * Kinds 2, 4 and the rest then toggle an empty-state TextView from the filtered count.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    /**
     * Untyped holders whose real types depend on kind: a String array or PreviewState, an adapter
     * array or EntryAdapter, and an EmptyStateUpdater or TextView.
     */
    public final Object queryHolder;
    public final Object adapterHolder;
    public final Object updateTarget;

    public SearchTextWatcher(Object queryHolder, Object adapterHolder, Object updateTarget, int kind) {
        this.kind = kind;
        this.queryHolder = queryHolder;
        this.adapterHolder = adapterHolder;
        this.updateTarget = updateTarget;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // No kind acts while the text is changing, and all work happens in afterTextChanged.
        switch (this.kind) {
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.kind) {
            default:
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean isEmpty;
        switch (this.kind) {
            case 0:
                // Example: typing "  abc " stores "abc" in the shared array and filters the
                // adapter by "abc".
                String searchText = editable.toString().trim();
                ((String[]) this.queryHolder)[0] = searchText;
                ((FilePickerAdapter[]) this.adapterHolder)[0].setQuery(searchText);
                ((EmptyStateUpdater) this.updateTarget).run();
                return;
            case 1:
                String trimmedText = editable.toString().trim();
                ((String[]) this.queryHolder)[0] = trimmedText;
                ((FilePickerAdapter[]) this.adapterHolder)[0].setQuery(trimmedText);
                ((EmptyStateUpdater) this.updateTarget).run();
                return;
            case 2:
                PreviewState previewState = (PreviewState) this.queryHolder;
                EntryAdapter entryAdapter = (EntryAdapter) this.adapterHolder;
                String query;
                // A null editable is stored as an empty query and an empty filter.
                if (editable == null) {
                    query = "";
                } else {
                    query = editable.toString().trim();
                }
                previewState.searchText = query;
                // query is never null at this point, so the filter equals the already-trimmed
                // query and the extra trim leaves it unchanged.
                entryAdapter.filter = query != null ? query.trim() : "";
                entryAdapter.refresh();
                // The empty-state view shows only when filtering leaves no items.
                isEmpty = entryAdapter.items.size() == 0;
                ((TextView) this.updateTarget).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                return;
            case 3:
                String trimmedText2 = editable.toString().trim();
                ((String[]) this.queryHolder)[0] = trimmedText2;
                ((FilePickerAdapter[]) this.adapterHolder)[0].setQuery(trimmedText2);
                ((EmptyStateUpdater) this.updateTarget).run();
                return;
            case 4:
                // After filtering, the empty-state view is shown when the holder's count is zero
                // and hidden otherwise.
                FileActionHolder[] holders = (FileActionHolder[]) this.adapterHolder;
                String[] queryArray = (String[]) this.queryHolder;
                queryArray[0] = editable == null ? "" : editable.toString().trim();
                holders[0].applyFilter(queryArray[0]);
                ((TextView) this.updateTarget).setVisibility(holders[0].getCount() == 0 ? View.VISIBLE : View.GONE);
                return;
            default:
                // Any other kind filters an ItemProvider and shows the empty view when no item
                // stays visible.
                ItemProvider[] bookmarkAdapters = (ItemProvider[]) this.adapterHolder;
                String[] bookmarkQueryArray = (String[]) this.queryHolder;
                bookmarkQueryArray[0] = editable == null ? "" : editable.toString().trim();
                bookmarkAdapters[0].setFilter(bookmarkQueryArray[0]);
                ((TextView) this.updateTarget).setVisibility(bookmarkAdapters[0].getVisibleCount() == 0 ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
