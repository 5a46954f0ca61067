package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

/**
 * The action menu of a local file in the picker. An installable package has "install" as the
 * extra first item: install / preview / extract / rename; other files: preview / extract / open /
 * rename. refresh is the picker's reload action.
 */
public final class FileMenuClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean installable;
    public final File file;
    public final GeneralDialog pickerDialog;
    public final Runnable refresh;
    public final int mode;

    public FileMenuClickListener(MainActivity activity, boolean installable, File file, GeneralDialog pickerDialog,
                                 Runnable refresh, int mode) {
        this.activity = activity;
        this.installable = installable;
        this.file = file;
        this.pickerDialog = pickerDialog;
        this.refresh = refresh;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int index = which;
        if (this.installable) {
            if (index == 0) {
                this.activity.installApkFile(this.file);
                return;
            }
            index--;
        }
        if (index == 0) {
            if (this.pickerDialog != null) {
                this.pickerDialog.dismiss();
            }
            this.activity.startPreview(this.file, true, this.file.getName(), null);
        } else if (index == 1) {
            this.activity.extractFromSelection(this.file, new HashSet(), false, this.pickerDialog);
        } else if (index == 2 && !this.installable) {
            Uri uri = this.activity.dialogHelper.buildContentUri(this.file);
            if (uri == null || !this.activity.dialogHelper.openDocumentUri(uri.toString())) {
                Toaster.show(0, this.activity, "没有可以打开此文件的应用");
            }
        } else {
            // As in the extract picker: the selection follows the renamed file and the list reloads.
            this.activity.showRenameFileDialog(this.file, new ExtractCallbacks(((PreviewHandler) this.refresh).selectedPaths, this.refresh));
        }
    }
}
