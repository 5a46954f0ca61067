package unnamed;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

import java.io.File;

/**
 * Item clicks of the archive action menu (MainActivity.showArchiveActions). An installable
 * package has "install" as an extra first item, so every later index moves by one.
 */
public final class ArchiveActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean installable;
    public final File archive;
    public final Runnable onExtractAll;
    public final Runnable onSplitExtract;
    public final int mode;

    public ArchiveActionListener(MainActivity activity, boolean installable, File archive, Runnable onExtractAll,
                                 Runnable onSplitExtract, int mode) {
        this.activity = activity;
        this.installable = installable;
        this.archive = archive;
        this.onExtractAll = onExtractAll;
        this.onSplitExtract = onSplitExtract;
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
                if (this.onExtractAll != null) {
                    this.onExtractAll.run();
                }
                break;
            case 2:
                if (this.onSplitExtract != null) {
                    this.onSplitExtract.run();
                } else {
                    this.activity.openSplitArchive(this.archive);
                }
                break;
            case 3:
                this.activity.showRenameFileDialog(this.archive, null);
                break;
            default:
                File parent = this.archive.getParentFile();
                this.activity.dialogHelper.openResultDirectory(
                        parent != null ? parent.getAbsolutePath() : this.archive.getAbsolutePath());
                break;
        }
    }
}
