package unnamed;

import android.view.View;
import android.widget.TextView;

import com.evbevan.mixia.R;

/**
 * Shows the empty-state text of a picker list when the adapter has nothing to show, with the
 * "no results" wording while a search query is set.
 */
public final class EmptyStateUpdater implements Runnable {
    public final FilePickerAdapter[] adapterRef;
    public final TextView emptyView;
    public final int mode;

    public EmptyStateUpdater(FilePickerAdapter[] adapterRef, TextView emptyView, int mode) {
        this.adapterRef = adapterRef;
        this.emptyView = emptyView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        FilePickerAdapter adapter = this.adapterRef == null ? null : this.adapterRef[0];
        if (this.emptyView == null) {
            return;
        }
        if (adapter == null || adapter.getItemCount() > 0) {
            this.emptyView.setVisibility(View.GONE);
            return;
        }
        boolean searching = adapter.query != null && !adapter.query.trim().isEmpty();
        this.emptyView.setText(searching ? R.string.picker_search_no_results : R.string.picker_empty_directory);
        this.emptyView.setVisibility(View.VISIBLE);
    }
}
