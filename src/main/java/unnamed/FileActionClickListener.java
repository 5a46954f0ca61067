package unnamed;

import android.view.View;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

/** "Select current folder" of the settings' plain folder picker: saves it and closes the dialog. */
public final class FileActionClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final File[] folders;
    public final GeneralDialog dialog;
    public final int mode;

    public FileActionClickListener(SettingsActivity activity, File[] folders, GeneralDialog dialog, int mode) {
        this.activity = activity;
        this.folders = folders;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (activity.applyFolder(folders[0])) {
            dialog.dismiss();
        }
    }
}
