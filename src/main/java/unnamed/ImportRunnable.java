/*
 * Reads the current search text and opens MainActivity's search-scope dialog with two callbacks
 * built from a large set of shared views and references. Mode 0 and every other mode differ only
 * in the final int given to SwitchRunnable and SearchScopeCallback. The one-element arrays, such
 * as the adapter, names and flags, are passed by reference, so the dialog callbacks update state
 * the owner also sees.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;

public final class ImportRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final EditText searchInput;
    public final ArchiveSession store;
    public final FilePickerAdapter[] tasks;
    public final String[] names;
    public final Runnable[] callbacks;
    public final ArchiveSession backupStore;
    public final ArchiveSession cacheStore;
    public final boolean[] flags;
    public final View root;
    public final TextView title;
    public final RecyclerView list;
    public final EditText filterInput;
    public final TextView countLabel;
    public final TextView sizeLabel;
    public final TextView dateLabel;
    public final TextView pathLabel;
    public final TextView statusLabel;
    public final TextView[] labels;
    public final Runnable[] actions;
    public final ArrayList items;
    public final DocumentFile[] entries;
    public final String[] tags;
    public final TextView hint;
    public final HashSet selected;
    public final DocumentFile entry;
    public final String query;

    /**
     * mode is the last parameter. Many neighbouring parameters share a type, such as the TextView
     * labels and the ArchiveSession stores, so a swapped argument compiles without error and wires
     * the wrong view.
     */
    public ImportRunnable(MainActivity mainActivity, EditText searchInput, ArchiveSession store, FilePickerAdapter[] adapterRef, String[] names, Runnable[] callbacks, ArchiveSession backupStore, ArchiveSession cacheStore, boolean[] flags, View root, TextView title, RecyclerView list, EditText filterInput, TextView countLabel, TextView sizeLabel, TextView dateLabel, TextView pathLabel, TextView statusLabel, TextView[] labels, Runnable[] actions, ArrayList items, DocumentFile[] entries, String[] tags, TextView hint, HashSet selectedPaths, DocumentFile entry, String query, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.searchInput = searchInput;
        this.store = store;
        this.tasks = adapterRef;
        this.names = names;
        this.callbacks = callbacks;
        this.backupStore = backupStore;
        this.cacheStore = cacheStore;
        this.flags = flags;
        this.root = root;
        this.title = title;
        this.list = list;
        this.filterInput = filterInput;
        this.countLabel = countLabel;
        this.sizeLabel = sizeLabel;
        this.dateLabel = dateLabel;
        this.pathLabel = pathLabel;
        this.statusLabel = statusLabel;
        this.labels = labels;
        this.actions = actions;
        this.items = items;
        this.entries = entries;
        this.tags = tags;
        this.hint = hint;
        this.selected = selectedPaths;
        this.entry = entry;
        this.query = query;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // When the input's text is null, textOf is not called and the search text is an
                // empty string.
                String searchText = this.searchInput.getText() != null ? StringUtils2.textOf(this.searchInput) : "";
                ArchiveSession store = this.store;
                FilePickerAdapter[] adapters = this.tasks;
                String[] names = this.names;
                Runnable[] runnables = this.callbacks;
                // SwitchRunnable gets only the session, adapters, names, text and callbacks, and
                // SearchScopeCallback gets the full view set; both are given the same mode value.
                SwitchRunnable switchAction = new SwitchRunnable(store, adapters, names, searchText, runnables, 0);
                // SearchScopeCallback's argument order differs from this class's field order:
                // searchInput comes after filterInput, and store comes near the end. Check the
                // positions against its constructor when editing.
                this.activity.showSearchScopeDialog(searchText, switchAction, new SearchScopeCallback(this.activity, this.names, searchText, this.backupStore, this.cacheStore, this.tasks, this.flags, this.root, this.title, this.list, this.filterInput, this.searchInput, this.countLabel, this.sizeLabel, this.dateLabel, this.pathLabel, this.statusLabel, this.labels, this.actions, this.store, this.items, this.entries, this.tags, this.hint, this.selected, this.entry, this.query, 0));
                return;
            // Any mode other than 0 runs the same steps with 1 passed on, so a value such as 2
            // behaves like 1.
            default:
                String searchText2 = this.searchInput.getText() != null ? StringUtils2.textOf(this.searchInput) : "";
                ArchiveSession store2 = this.store;
                FilePickerAdapter[] adapters2 = this.tasks;
                String[] names2 = this.names;
                Runnable[] runnables2 = this.callbacks;
                SwitchRunnable switchAction2 = new SwitchRunnable(store2, adapters2, names2, searchText2, runnables2, 1);
                this.activity.showSearchScopeDialog(searchText2, switchAction2, new SearchScopeCallback(this.activity, this.names, searchText2, this.backupStore, this.cacheStore, this.tasks, this.flags, this.root, this.title, this.list, this.filterInput, this.searchInput, this.countLabel, this.sizeLabel, this.dateLabel, this.pathLabel, this.statusLabel, this.labels, this.actions, this.store, this.items, this.entries, this.tags, this.hint, this.selected, this.entry, this.query, 1));
                return;
        }
    }
}
