/*
 * Handles an entry chosen in a picker's search results. It drops any pending load, switches the
 * adapter out of search mode, and moves the shared current folder to the entry, or to its parent
 * for a file. It then clears the query and lists that folder through the reload slot.
 */
package unnamed;

import android.widget.EditText;
import com.evbevan.mixia.MainActivity;
import java.io.File;

/**
 * A folder picked in a local file picker's search results: the picker leaves the search, opens
 * that folder and lists it.
 */
public final class PickerListener implements FileSelectionListener {
    public final MainActivity activity;
    public final Object loader;
    public final FilePickerAdapter[] adapterRef;
    public final File[] currentDir;
    public final String[] searchQuery;
    public final EditText searchInput;
    public final Runnable[] reload;
    public final int kind;

    public PickerListener(MainActivity activity, Object loader, FilePickerAdapter[] adapterRef, File[] currentDir,
            String[] searchQuery, EditText searchInput, Runnable[] reload, int kind) {
        this.activity = activity;
        this.loader = loader;
        this.adapterRef = adapterRef;
        this.currentDir = currentDir;
        this.searchQuery = searchQuery;
        this.searchInput = searchInput;
        this.reload = reload;
        this.kind = kind;
    }

    @Override
    public void onFileSelected(File file) {
        if (file == null) {
            return;
        }
        // Only an ArchiveSession loader can be reset here. Loaders of any other type are left
        // untouched.
        if (this.loader instanceof ArchiveSession) {
            ((ArchiveSession) this.loader).reset();
        }
        if (this.adapterRef[0] != null) {
            this.adapterRef[0].setCurrentDir(null, false);
        }
        // A file maps to its parent, so /sdcard/a/b.zip gives /sdcard/a. A file with no parent is
        // kept as it is.
        this.currentDir[0] = file.isDirectory() ? file : (file.getParentFile() != null ? file.getParentFile() : file);
        // The query slot and the search field are both cleared, so the reload lists the whole
        // folder and does not filter it.
        this.searchQuery[0] = "";
        this.searchInput.setText("");
        // The reload slot may still be empty, so it is checked before it runs.
        if (this.reload[0] != null) {
            this.reload[0].run();
        }
    }
}
