/*
 * Handles the back action of a folder browser in the settings screen. The single-element arrays
 * are cells shared with the code that built this callback. Changes made elsewhere to flags[0],
 * callbacks[0], files[0] or handlers[0] are therefore seen here, and the folder this method stores
 * in files[0] is seen there.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

public final class FilePickerCallback implements EmptyBackHandler {

    /** While flags[0] is set, the pending callback runs instead of navigating */
    public final boolean[] flags;
    public final Runnable[] callbacks;
    public final File[] files;  // references current file
    public final SettingsActivity activity;
    public final ArchiveSession helper;
    public final FileActionHolder[] handlers;
    public final EditText nameInput;
    public final TextView statusView;
    public final TextView messageView;
    public final String[] labels;
    public final TextView hintView;

    public FilePickerCallback(SettingsActivity activity, boolean[] flags,
                              Runnable[] callbacks, File[] files,
                              ArchiveSession helper, FileActionHolder[] handlers,
                              EditText nameInput, TextView statusView,
                              TextView messageView, String[] labels, TextView hintView) {
        this.activity = activity;
        this.flags = flags;
        this.callbacks = callbacks;
        this.files = files;
        this.helper = helper;
        this.handlers = handlers;
        this.nameInput = nameInput;
        this.statusView = statusView;
        this.messageView = messageView;
        this.labels = labels;
        this.hintView = hintView;
    }

    @Override
    public final boolean handleBack() {
        boolean hasResult = false;

        if (flags[0]) {
            if (callbacks[0] != null) {
                callbacks[0].run();
            }

            return true;
        }

        // Move up to the parent folder, if there is one
        File currentFile = files[0];
        // A null parent ends the walk: returning false leaves the back action unhandled here.
        File parent = SettingsActivity.parentWithinStorage(currentFile);

        if (parent != null) {
            // The old folder's session and holder state is reset before the refresh, and files[0]
            // is updated before refreshFolder so the next back press starts from the parent.
            helper.clear();
            handlers[0].update(null, false);

            files[0] = parent;
            activity.refreshFolder(parent, nameInput, statusView, messageView,
                    handlers[0], labels[0], hintView);

            hasResult = true;
        }

        return hasResult;
    }
}
