/*
 * Handles a choice from a list dialog about one file and sends the chosen index to an action on
 * the activity. What each index means depends on archived. With archived set, indexes 0 to 3 mean
 * install, preview, extract and rename; otherwise they mean preview, extract, open-with and
 * rename. The selection set, the recursive flag, the dialog and the handler are only passed on to
 * those calls.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

public final class ArchiveDialogClickListener implements DialogInterface.OnClickListener {
    public final PreviewHandler listener;
    public final boolean archived;
    public final MainActivity activity;
    public final boolean recursive;
    public final File file;
    public final GeneralDialog dialog;
    public final HashSet selection;

    public ArchiveDialogClickListener(MainActivity activity, boolean archived, File file, GeneralDialog dialog, HashSet selection, boolean recursive, PreviewHandler listener) {
        this.activity = activity;
        this.archived = archived;
        this.file = file;
        this.dialog = dialog;
        this.selection = selection;
        this.recursive = recursive;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        MainActivity activity = this.activity;
        boolean archived = this.archived;
        File file = this.file;
        GeneralDialog dialog = this.dialog;
        HashSet selection = this.selection;
        boolean recursive = this.recursive;
        PreviewHandler listener = this.listener;
        // Archived layout: 0 installs the file as an APK, 1 previews and 2 extracts the selection;
        // any other index, for example 3, falls through to rename.
        if (archived) {
            if (which == 0) {
                activity.installApkFile(file);
                return;
            }
            if (which == 1) {
                // The dialog may be null, so it is dismissed only when present, and then the
                // preview opens from a file Uri.
                if (dialog != null) {
                    dialog.dismiss();
                }
                activity.handlePreview(Uri.fromFile(file));
                return;
            }
            if (which == 2) {
                activity.extractFromSelection(file, selection, recursive, dialog);
                return;
            } else {
                activity.showRenameFileDialog(file, new ExtractCallbacks(selection, listener));
                return;
            }
        }
        // The non-archived layout moves preview to 0 and extract to 1, and puts open-with at 2;
        // any other index renames.
        if (which == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.handlePreview(Uri.fromFile(file));
            return;
        }
        if (which == 1) {
            activity.extractFromSelection(file, selection, recursive, dialog);
        } else if (which == 2) {
            Preconditions.openWith(activity, file);
        } else {
            activity.showRenameFileDialog(file, new ExtractCallbacks(selection, listener));
        }
    }
}
