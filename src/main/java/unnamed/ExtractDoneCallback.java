/*
 * Finishes a folder listing for the document-tree picker. The busy controls are released first,
 * whatever the outcome. A failed or null result empties the adapter and puts an error text in the
 * empty view, and only a DENIED code calls onAbort. A successful result fills the adapter and
 * re-applies the query. For archive listings it then calls replyArchiveMatch. It then refreshes
 * the selection labels through updateDocumentSelection and finally sets the empty view to match
 * the adapter's item count.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Result of listing a folder of the document-tree picker (MainActivity.loadArchiveEntry): the
 * controls leave the busy state, the entries go into the adapter with the filter re-applied, the
 * "recent" row is offered again when the folder is the archive's own, and the selection labels are
 * brought up to date. A missing grant (DENIED) runs onAbort so the caller can ask for the folder
 * again; other failures show the read error in the empty view.
 */
public final class ExtractDoneCallback implements ResultCallback2 {
    public final MainActivity activity;
    public final Runnable onAbort;
    public final FilePickerAdapter adapter;
    /**
     * Re-applied after the entries are replaced. A null query is passed on as an empty string.
     */
    public final String filterQuery;
    public final DocumentFile archiveHint;
    public final String archivePath;
    public final Uri childTreeUri;
    public final String pathText;
    /**
     * Handed unchanged to updateControlsState together with the loading view, the inputs and the
     * labels.
     */
    public final boolean[] selectionMode;
    public final View loading;
    public final TextView selectionText;
    public final RecyclerView listView;
    public final EditText pathInput;
    public final EditText passwordInput;
    public final TextView emptyText;
    public final TextView totalText;
    public final TextView countText;
    public final TextView sizeText;
    public final TextView[] actionLabels;
    /**
     * When true, a successful listing also goes through replyArchiveMatch with archiveHint,
     * pathText, childTreeUri and archivePath.
     */
    public final boolean archive;
    public final DocumentFile entry;
    public final TextView summary;
    public final HashSet<String> selectedPaths;
    /**
     * Passed on to updateDocumentSelection together with entry, pathText and selectedPaths.
     */
    public final boolean registerChildSession;

    public ExtractDoneCallback(MainActivity activity, Runnable onAbort, FilePickerAdapter adapter, String filterQuery,
                               DocumentFile archiveHint, String archivePath, Uri childTreeUri, String pathText,
                               boolean[] selectionMode, View loading, TextView selectionText, RecyclerView listView,
                               EditText pathInput, EditText passwordInput, TextView emptyText, TextView totalText,
                               TextView countText, TextView sizeText, TextView[] actionLabels, boolean archive,
                               DocumentFile entry, TextView summary, HashSet<String> selectedPaths,
                               boolean registerChildSession) {
        this.activity = activity;
        this.onAbort = onAbort;
        this.adapter = adapter;
        this.filterQuery = filterQuery;
        this.archiveHint = archiveHint;
        this.archivePath = archivePath;
        this.childTreeUri = childTreeUri;
        this.pathText = pathText;
        this.selectionMode = selectionMode;
        this.loading = loading;
        this.selectionText = selectionText;
        this.listView = listView;
        this.pathInput = pathInput;
        this.passwordInput = passwordInput;
        this.emptyText = emptyText;
        this.totalText = totalText;
        this.countText = countText;
        this.sizeText = sizeText;
        this.actionLabels = actionLabels;
        this.archive = archive;
        this.entry = entry;
        this.summary = summary;
        this.selectedPaths = selectedPaths;
        this.registerChildSession = registerChildSession;
    }

    @Override
    public final void onResult(LoadResult2 result) {
        // This runs before the result is examined, so both the failure and the success paths leave
        // the controls out of the busy state.
        MainActivity.updateControlsState(false, this.selectionMode, this.loading, this.selectionText, this.listView,
                this.pathInput, this.passwordInput, this.emptyText, this.totalText, this.countText, this.sizeText,
                this.actionLabels);
        // A null result counts as a failure. Because denied also needs a non-null result, a null
        // result shows the read-failed text and never runs onAbort.
        if (result == null || !result.isSuccess()) {
            // Emptied so that the entries of the previously shown folder do not stay listed under
            // the error.
            this.adapter.setAllFiles(Collections.emptyList());
            boolean denied = result != null && result.code == LoadResult2.DENIED;
            if (this.emptyText != null) {
                this.emptyText.setText(denied ? R.string.picker_error_permission : R.string.picker_error_read_failed);
                this.emptyText.setVisibility(View.VISIBLE);
            }
            // onAbort runs only for DENIED, so that failure can be handled by asking for the
            // folder again. Every other failure just shows its text.
            if (denied && this.onAbort != null) {
                this.onAbort.run();
            }
            return;
        }
        // A successful result whose value is not a List is treated as an empty folder rather than
        // failing on a cast.
        List entries = result.value instanceof List ? (List) result.value : Collections.emptyList();
        this.adapter.setAllFiles(entries);
        // The query is set after setAllFiles so that the filter applies to the new entries.
        this.adapter.setQuery(this.filterQuery == null ? "" : this.filterQuery);
        if (this.archive) {
            this.activity.replyArchiveMatch(this.adapter, this.archiveHint, this.pathText, this.childTreeUri,
                    this.archivePath, this.filterQuery);
        }
        MainActivity.updateDocumentSelection(this.entry, this.pathText, this.summary, this.countText, this.sizeText,
                this.adapter, this.selectedPaths, this.registerChildSession);
        if (this.emptyText != null) {
            // This replaces any error text left by an earlier failed listing. The view is shown
            // only when the adapter reports zero items.
            this.emptyText.setText(R.string.picker_empty_directory);
            this.emptyText.setVisibility(this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
