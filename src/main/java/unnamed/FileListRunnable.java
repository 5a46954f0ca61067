package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Auto-install after an extraction (kind 1): the install packages found in the output folder.
 * One package is installed at once; with several the user picks which one. A plain APK goes to the
 * system installer, a bundle (XAPK/APKS/...) through a PackageInstaller session on a worker thread.
 */
public final class FileListRunnable implements Runnable {
    public final ArrayList files;
    public final Activity activity;
    public final File folder;
    public final int kind;

    public FileListRunnable(ArrayList files, Activity activity, File folder, int kind) {
        this.files = files;
        this.activity = activity;
        this.folder = folder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (files == null || files.isEmpty() || activity.isFinishing()) {
            Log.d("ApkInstallHelper", "No install package in " + folder);
            return;
        }
        if (files.size() == 1) {
            install((File) files.get(0));
            return;
        }
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((File) files.get(i)).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("选择要安装的安装包")
                .setItems(names, (dialog, which) -> install((File) files.get(which)))
                .setNegativeButton("取消", null)
                .show();
    }

    public final void install(File file) {
        if (ApkUtils.isApk(file.getName())) {
            ApkInstallUtils.installFromArchive(activity, file);
            return;
        }
        new Thread(() -> {
            try {
                ApkInstallUtils.installSplitBundle(activity, file, null);
            } catch (Exception e) {
                Log.w("ApkInstallHelper", "Bundle install failed", e);
                ApkInstallUtils.showToast(activity, "无法安装安装包: " + ApkInstallUtils.errorMessageOf(e));
            }
        }, "bundle-install").start();
    }
}
