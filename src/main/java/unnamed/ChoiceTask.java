package unnamed;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.ui.SettingsActivity;

import java.util.ArrayList;

/**
 * Two jobs under one name, picked by kind.
 * Kind 0 holds what a folder click in the archive preview needs (EntryAdapter.directoryListener,
 * read by ActionClickListener action 8): the current-path cell, the preview state, the search
 * field and the handler that reloads the list.
 * Kind 5 is the folder search of the settings' document-tree picker: below base, the folders whose
 * names contain the query, as ArchiveEntry2 rows whose path is their display path (basePath/...).
 */
public final class ChoiceTask implements SessionOperation {
    public final int kind;
    public final Object selection;
    public final Object state;
    public final Object input;
    public final Object callback;
    public final SettingsActivity activity;
    public final DocumentFile base;
    public final String basePath;
    public final String query;

    public ChoiceTask(String[] selection, PreviewState state, android.widget.EditText input, PreviewHandler callback, int kind) {
        this.kind = kind;
        this.selection = selection;
        this.state = state;
        this.input = input;
        this.callback = callback;
        this.activity = null;
        this.base = null;
        this.basePath = null;
        this.query = null;
    }

    public ChoiceTask(SettingsActivity activity, DocumentFile base, String basePath, String query, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.base = base;
        this.basePath = basePath;
        this.query = query;
        this.selection = null;
        this.state = null;
        this.input = null;
        this.callback = null;
    }

    @Override
    public LoadResult2 perform(OperationContext context) {
        if (base == null || query == null) {
            return LoadResult2.failure("没有可搜索的目录");
        }
        ArrayList<FolderHistoryEntry> found = SafDialogTask.find(base, basePath, query);
        ArrayList<ArchiveEntry2> rows = new ArrayList<>();
        for (FolderHistoryEntry entry : found) {
            String path = entry.label != null ? entry.label : "";
            int slash = path.lastIndexOf('/');
            rows.add(new ArchiveEntry2(entry.source, null, slash > 0 ? path.substring(0, slash) : "", null));
        }
        return LoadResult2.of(new FileListResult(rows, found.size() >= SafDialogTask.MAX_RESULTS));
    }
}
