/*
 * Install-dialog button handler for an APK file, where the constructor's argument order sets the
 * kind. Kind 0 records the file as pending in ApkInstallUtils' static fields and asks for install
 * permission, while kind 1 starts the install at once.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

public final class FileDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final File file;
    public final int kind;

    public FileDialogClickListener(File file, Activity activity) {
        this.kind = 0;
        this.file = file;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                File file = this.file;
                Activity activity = this.activity;
                ApkInstallUtils.pendingFlag = true;
                ApkInstallUtils.pendingFile = file;
                ApkInstallUtils.showInstallPermissionDialog(activity);
                return;
            default:
                ApkInstallUtils.startInstall(this.activity, this.file, null);
                return;
        }
    }

    /**
     * Putting the Activity first selects kind 1, which skips the permission step and passes null
     * as the third startInstall argument.
     */
    public FileDialogClickListener(Activity activity, File file) {
        this.kind = 1;
        this.activity = activity;
        this.file = file;
    }
}
