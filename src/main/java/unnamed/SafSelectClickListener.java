/*
 * Saves the picker's current folder as the chosen location when its select button is clicked, and
 * closes the dialog only when saving succeeds.
 */
package unnamed;

import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.ui.SettingsActivity;

/** "Select current folder" of the settings' document-tree picker: saves it and closes the dialog. */
public final class SafSelectClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final DocumentFile[] documents;
    public final String[] displayPaths;
    public final GeneralDialog dialog;
    public final int mode;

    public SafSelectClickListener(SettingsActivity activity, DocumentFile[] documents, String[] displayPaths, GeneralDialog dialog, int mode) {
        this.activity = activity;
        this.documents = documents;
        this.displayPaths = displayPaths;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // The slots are read at click time, so the folder on screen then is the one saved; when
        // applySafFolder returns false the dialog stays open for another choice.
        if (activity.applySafFolder(documents[0], displayPaths[0])) {
            dialog.dismiss();
        }
    }
}
