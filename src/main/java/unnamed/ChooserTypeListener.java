package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.evbevan.mixia.ui.SettingsActivity;

/**
 * Choice of how an output folder is picked (see SettingsActivity.showChooserTypeDialog): item 0
 * the built-in plain folder picker, item 1 the system document tree, item 2 (only with
 * showReset) back to the default folder. pickerMode tells which output is being set.
 */
public final class ChooserTypeListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final boolean showReset;

    public ChooserTypeListener(SettingsActivity activity, boolean showReset) {
        this.activity = activity;
        this.showReset = showReset;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        SettingsActivity s = activity;
        if (which == 0) {
            // From Android 11 a plain path needs all-files access; Android 10 uses the
            // document-tree picker inside openFolderPicker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                DialogBuilder builder = new DialogBuilder(s);
                builder.title = "需要完整存储权限";
                builder.message = "选择普通目录需要授予“所有文件访问权限”。";
                builder.positiveText = "去授权";
                builder.positiveListener = new SettingsDialogClickListener(s, 5);
                builder.negativeText = "取消";
                builder.negativeListener = null;
                builder.show();
                return;
            }
            s.openFolderPicker();
        } else if (which == 1) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            try {
                s.storagePermissionLauncher.launch(intent);
            } catch (Exception e) {
                Toaster.show(0, s, "无法打开系统目录选择器");
            }
        } else if (showReset) {
            int mode = s.pickerMode;
            if (mode != 1 && mode != 2) {
                return;
            }
            s.folderPathStore.setOutputLocation(null, null, null, mode == 1 ? StorageSettings.COMPRESS : StorageSettings.EXTRACT);
            s.refreshPathLabels();
            Toaster.show(0, s, mode == 1 ? "压缩文件保存位置已恢复默认" : "解压文件保存位置已恢复默认");
        }
    }
}
