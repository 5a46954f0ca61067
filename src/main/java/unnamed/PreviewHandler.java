package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Shows a list again after its folder or content changed. The preview form fills the archive
 * preview with the entries of the current folder (from the listing's directory index), shows the
 * folder's path, enables "up" below the root and shows the empty text for an empty folder. The
 * picker form (after a file was renamed in the local file picker) reloads the picker's folder and
 * updates its selection labels.
 */
public final class PreviewHandler implements Runnable {
    public final int kind;
    public final MainActivity activity;
    // ---- preview ----
    public final PreviewState index;
    public final String[] currentPath;
    public final EntryAdapter adapter;
    public final EditText searchInput;
    public final TextView pathView;
    public final TextView upButton;
    public final TextView emptyView;
    // ---- local file picker ----
    public final TextView selectedCount;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final HashSet selectedPaths;
    public final FilePickerAdapter[] adapterRef;
    public final File[] currentDir;
    public final Runnable[] reload;

    public PreviewHandler(MainActivity activity, PreviewState index, String[] currentPath, EntryAdapter adapter,
            EditText searchInput, TextView pathView, TextView upButton, TextView emptyView) {
        this.kind = 0;
        this.activity = activity;
        this.index = index;
        this.currentPath = currentPath;
        this.adapter = adapter;
        this.searchInput = searchInput;
        this.pathView = pathView;
        this.upButton = upButton;
        this.emptyView = emptyView;
        this.selectedCount = null;
        this.selectAllButton = null;
        this.selectCurrentButton = null;
        this.selectedPaths = null;
        this.adapterRef = null;
        this.currentDir = null;
        this.reload = null;
    }

    public PreviewHandler(TextView selectedCount, TextView selectAllButton, TextView selectCurrentButton, MainActivity activity,
            HashSet selectedPaths, FilePickerAdapter[] adapterRef, File[] currentDir, Runnable[] reload) {
        this.kind = 1;
        this.activity = activity;
        this.index = null;
        this.currentPath = null;
        this.adapter = null;
        this.searchInput = null;
        this.pathView = null;
        this.upButton = null;
        this.emptyView = null;
        this.selectedCount = selectedCount;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.selectedPaths = selectedPaths;
        this.adapterRef = adapterRef;
        this.currentDir = currentDir;
        this.reload = reload;
    }

    @Override
    public void run() {
        if (this.kind == 1) {
            if (this.reload != null && this.reload[0] != null) {
                this.reload[0].run();
            }
            FilePickerAdapter picker = this.adapterRef[0];
            if (picker != null && this.currentDir[0] != null) {
                MainActivity.updateSelectionLabels(this.currentDir[0], this.selectedCount, this.selectAllButton,
                        this.selectCurrentButton, picker, this.selectedPaths);
            }
            return;
        }
        String path = this.currentPath[0] == null ? "" : this.currentPath[0];
        this.adapter.setItems(entriesOf(this.index, path));
        this.pathView.setText("/" + path);
        boolean canGoUp = !path.isEmpty();
        this.upButton.setEnabled(canGoUp);
        this.upButton.setAlpha(canGoUp ? 1.0f : 0.4f);
        this.emptyView.setVisibility(this.adapter.items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /** The entries directly in a folder of the index ("" for the root, else "a/b/"), in listing order. */
    public static List<ArchiveEntry> entriesOf(PreviewState index, String path) {
        ArrayList<ArchiveEntry> entries = new ArrayList<>();
        if (index == null) {
            return entries;
        }
        String key = path.isEmpty() || path.endsWith("/") ? path : path + "/";
        Object dir = index.entriesByDir.get(key);
        if (dir instanceof LinkedHashMap) {
            for (Object entry : ((LinkedHashMap) dir).values()) {
                if (entry instanceof ArchiveEntry) {
                    entries.add((ArchiveEntry) entry);
                }
            }
        }
        return entries;
    }
}
