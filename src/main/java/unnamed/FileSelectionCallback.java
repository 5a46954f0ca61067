/*
 * Handles a file chosen on the settings screen. It resets the archive session, clears the first
 * action holder, stores the file and an empty name in slot 0 of the shared arrays, empties the
 * path field and asks SettingsActivity to refresh the folder views. Mode 0 does this for any
 * argument, including null. Every other mode ignores null and first persists access to the chosen
 * file.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

public final class FileSelectionCallback {
    public final SettingsActivity activity;
    public final EditText pathInput;
    public final File[] files;
    public final String[] names;
    public final ArchiveSession actionController;
    public final FileActionHolder[] holders;
    public final EditText nameInput;
    public final TextView statusView;
    public final TextView hintView;
    public final TextView errorView;
    public final int mode;
    
    public FileSelectionCallback(SettingsActivity act, ArchiveSession ac, FileActionHolder[] holders, File[] files, String[] names, EditText input, EditText nameInput, TextView statusView, TextView hintView, TextView errorView, int mode) {
        this.mode = mode;
        activity = act;
        actionController = ac;
        this.holders = holders;
        this.files = files;
        this.names = names;
        pathInput = input;
        this.nameInput = nameInput;
        this.statusView = statusView;
        this.hintView = hintView;
        this.errorView = errorView;
    }
    
    public final void onFileSelected(File selectedFile) {
        switch (mode) {
            case 0: {
                SettingsActivity act = activity;
                actionController.reset();
                holders[0].clear(null, false);
                files[0] = selectedFile;
                names[0] = "";
                pathInput.setText("");
                // refreshFolder receives files[0] and names[0] after they have been set, so it
                // gets the new file and an empty name.
                act.refreshFolder(files[0], nameInput, statusView, hintView, holders[0], names[0], errorView);
                break;
            }
            default:
                SettingsActivity act = null;
                act = activity;
                if (selectedFile != null) {
                    FileOps.persistAccess(act, selectedFile);
                    actionController.reset();
                    holders[0].clear(null, false);
                    files[0] = selectedFile;
                    names[0] = "";
                    pathInput.setText("");
                    act.refreshFolder(files[0], nameInput, statusView, hintView, holders[0], names[0], errorView);
                }
        }
    }
}
