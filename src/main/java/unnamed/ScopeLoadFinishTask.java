/*
 * Finishes a folder search. When the result succeeded with a FileListResult, only its directories
 * go into the shared holder, shown under root with the filter cleared. Whatever the outcome, it
 * then drops the busy flag and the pending stop action and re-enables the picker's controls. It
 * toasts a failure message if one came back, and lets the empty text follow the holder's visible
 * count. The arrays passed in are one-slot cells shared with the picker that started the search.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * End of the whole-storage folder search of the settings' plain folder picker: the folders found
 * are shown with their location, the loading state ends, a failure is told, and the empty text
 * shows when nothing was found.
 */
public final class ScopeLoadFinishTask implements ResultCallback2 {
    public final SettingsActivity activity;
    public final FileActionHolder[] holders;
    public final File root;
    public final boolean[] busy;
    public final View overlay;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText pathInput;
    public final EditText searchInput;
    public final TextView goButton;
    public final TextView upButton;
    public final TextView searchButton;
    public final TextView[] selectButton;
    public final Runnable[] pending;

    public ScopeLoadFinishTask(SettingsActivity activity, FileActionHolder[] holders, File root, boolean[] busy, View overlay,
            TextView emptyView, RecyclerView list, EditText pathInput, EditText searchInput, TextView goButton, TextView upButton,
            TextView searchButton, TextView[] selectButton, Runnable[] pending) {
        this.activity = activity;
        this.holders = holders;
        this.root = root;
        this.busy = busy;
        this.overlay = overlay;
        this.emptyView = emptyView;
        this.list = list;
        this.pathInput = pathInput;
        this.searchInput = searchInput;
        this.goButton = goButton;
        this.upButton = upButton;
        this.searchButton = searchButton;
        this.selectButton = selectButton;
        this.pending = pending;
    }

    @Override
    public void onResult(LoadResult2 result) {
        // A null or failed result leaves the value null, so the list is left untouched but the
        // loading state still ends below.
        Object value = result != null && result.isSuccess() ? result.value : null;
        if (value instanceof FileListResult) {
            ArrayList<File> folders = new ArrayList<>();
            for (Object item : ((FileListResult) value).getFiles()) {
                // Files and non-File items are dropped, so a result of three files and two folders
                // shows two rows.
                if (item instanceof File && ((File) item).isDirectory()) {
                    folders.add((File) item);
                }
            }
            holders[0].setCurrentDir(root, true);
            holders[0].setFolders(folders);
            holders[0].setFilter("");
        }
        // Both slots are cleared before the controls are re-enabled, so a new search is not
        // blocked and the stored stop action is not run for a search that has already ended.
        busy[0] = false;
        pending[0] = null;
        SettingsActivity.setLoadingState(false, overlay, emptyView, list, pathInput, searchInput, goButton, upButton, searchButton,
                selectButton[0]);
        if (result != null && !result.isSuccess() && result.message != null) {
            Toaster.show(0, activity, String.valueOf(result.message));
        }
        // The count is read after the filter reset, so a failure or an empty folder list shows the
        // empty text.
        SettingsActivity.showSearchEmpty(emptyView, holders[0].getVisibleCount());
    }
}
