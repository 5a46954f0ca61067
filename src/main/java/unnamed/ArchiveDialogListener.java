/*
 * Handles button clicks from dialogs shown by MainActivity, and the mode given to the constructor
 * chooses the reaction. Mode 0 drops the pending entry and the progress display, then either shows
 * the top session's archive listing again or resets the activity. Mode 1 clears the stored paths.
 * Any other mode treats the clicked button index as a choice between picking one file and picking
 * several split-volume files, and records that choice in previewState before it opens the picker.
 */
package unnamed;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

public final class ArchiveDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ArchiveDialogListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0: {
                if (this.activity.currentEntry != null) {
                    EntryHolder entry = this.activity.currentEntry;
                    this.activity.currentEntry = null;
                    this.activity.busy2 = false;
                    this.activity.dialogHelper.hideProgress();
                    PreviewState session = this.activity.getTopSession();
                    // The activity is reset only when the entry is a child archive, more than one
                    // task exists and the top session has no listing. Otherwise the existing
                    // listing, if there is one, is shown again.
                    if (!"child_archive".equals(entry.kind) || !this.activity.hasMultipleTasks() || (session != null && session.listing != null)) {
                        this.activity.busy2 = false;
                        PreviewState topSession = this.activity.getTopSession();
                        if (topSession != null && topSession.listing != null) {
                            // An open dialog takes precedence, so the preview is not stacked on
                            // top of it.
                            if (this.activity.activeDialog2 != null) {
                                return;
                            }
                            this.activity.showArchivePreview(topSession.title, topSession.listing);
                            return;
                        }
                        return;
                    }
                    this.activity.resetState2();
                    return;
                }
                this.activity.resetState2();
                return;
            }
            case 1: {
                this.activity.clearPaths();
                return;
            }
            default: {
                // Button index 0 opens a single-file picker. Any other index, such as 1, opens a
                // multi-select picker for all volumes.
                if (which == 0) {
                    this.activity.previewState = 2;
                    this.activity.showFilePicker(false);
                    return;
                }
                this.activity.previewState = 3;
                Toaster.show(0, this.activity, "请选择所有分卷文件（可多选）");
                this.activity.showFilePicker(true);
                return;
            }
        }
    }
}
