/*
 * Cancels a folder search that is still running in a settings picker and returns the screen to its
 * idle state. run resets the shared ArchiveSession and clears the shared busy flag and pending
 * slot that the picker also reads. It then asks SettingsActivity to leave the loading layout and
 * to show or hide the empty-search text from the number of rows still visible. The two
 * constructors serve the two picker kinds: one reads that count from a FileActionHolder, the other
 * from an ItemProvider, and each leaves the other holder array null.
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
 * Stops a running folder search of a settings picker (the back key runs it while the search
 * loads): its results are dropped from then on, the loading state ends and the results found so
 * far stay on screen.
 */
public final class SettingsUpdateTask implements Runnable {
    public final SettingsActivity activity;
    public final ArchiveSession session;
    /**
     * busy, selectButton, the holder arrays and pending are one-slot arrays shared with the
     * picker, so writes here are seen by the code that created them and reads get the current
     * value.
     */
    public final boolean[] busy;
    public final View overlay;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText pathInput;
    public final EditText searchInput;
    public final TextView goButton;
    public final TextView upButton;
    public final TextView searchButton;
    /**
     * run passes whatever view is in slot 0 at the time it runs, not the view present at
     * construction.
     */
    public final TextView[] selectButton;
    public final FileActionHolder[] folderHolders;
    public final ItemProvider[] documentHolders;
    public final Runnable[] pending;

    /**
     * Constructor for the file-system picker: the folders argument is not stored, and
     * documentHolders stays null, so run takes its count from folderHolders.
     */
    public SettingsUpdateTask(SettingsActivity activity, ArchiveSession session, boolean[] busy, View overlay, TextView emptyView,
            RecyclerView list, EditText pathInput, EditText searchInput, TextView goButton, TextView upButton, TextView searchButton,
            TextView[] selectButton, File[] folders, FileActionHolder[] holders, Runnable[] pending) {
        this.activity = activity;
        this.session = session;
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
        this.folderHolders = holders;
        this.documentHolders = null;
        this.pending = pending;
    }

    /**
     * Constructor for the document picker: the history list is not stored, and folderHolders stays
     * null, so run takes its count from documentHolders.
     */
    public SettingsUpdateTask(SettingsActivity activity, ArchiveSession session, boolean[] busy, View overlay, TextView emptyView,
            RecyclerView list, EditText pathInput, EditText searchInput, TextView goButton, TextView upButton, TextView searchButton,
            TextView[] selectButton, ArrayList history, ItemProvider[] holders, Runnable[] pending) {
        this.activity = activity;
        this.session = session;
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
        this.folderHolders = null;
        this.documentHolders = holders;
        this.pending = pending;
    }

    @Override
    public void run() {
        // The session is reset before the flag and loading layout are cleared, so the search is
        // stopped before the screen is unlocked.
        session.reset();
        busy[0] = false;
        SettingsActivity.setLoadingState(false, overlay, emptyView, list, pathInput, searchInput, goButton, upButton, searchButton,
                selectButton[0]);
        // Clearing this slot leaves the picker with no pending runnable.
        pending[0] = null;
        // Which array is non-null depends on the constructor used; slot 0 of that array must hold
        // a holder by now, or this line throws NullPointerException.
        int count = folderHolders != null ? folderHolders[0].getVisibleCount() : documentHolders[0].getVisibleCount();
        SettingsActivity.showSearchEmpty(emptyView, count);
    }
}
