package unnamed;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

/**
 * Item clicks of the archive action menu (MainActivity.showArchiveActions). An installable
 * package has "install" as an extra first item, so every later index moves by one. splitSelect
 * lets the list's user tick the volumes; reload shows the list again after a rename and is the
 * rename's callback (ExtractRunnable).
 */
public final class ArchiveActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean installable;
    public final File archive;
    public final Runnable splitSelect;
    public final Runnable reload;
    public final int mode;

    public ArchiveActionListener(MainActivity activity, boolean installable, File archive, Runnable splitSelect,
                                 Runnable reload, int mode) {
        this.activity = activity;
        this.installable = installable;
        this.archive = archive;
        this.splitSelect = splitSelect;
        this.reload = reload;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int index = which;
        if (this.installable) {
            if (index == 0) {
                this.activity.installApkFile(this.archive);
                return;
            }
            index--;
        }
        switch (index) {
            case 0:
                this.activity.startPreview(this.archive, true, this.archive.getName(), null);
                break;
            case 1:
                this.activity.extractFromSelection(this.archive, new HashSet(), false, null);
                break;
            case 2:
                this.splitSelect.run();
                break;
            case 3:
                this.activity.showRenameFileDialog(this.archive, (RenameCallback) this.reload);
                break;
            default:
                File parent = this.archive.getParentFile();
                this.activity.dialogHelper.openResultDirectory(
                        parent != null ? parent.getAbsolutePath() : this.archive.getAbsolutePath());
                break;
        }
    }
}
