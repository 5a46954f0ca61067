/*
 * Receives the resolved archive entry of a tapped item and offers actions on it. On success it
 * checks that the entry's DocumentFile still exists as a file and shows a dialog whose item list
 * depends on whether the name is an install package. Every choice goes to an
 * ArchiveDialogClickListener2, together with the parent folder, picker adapter, current dialog and
 * a FileListListener built from the shared view state. On error it shows the exception message, or
 * a read-failed fallback, as a toast.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.util.HashSet;

public final class ResolveCallback implements ResultCallback {

    public final MainActivity activity;
    /**
     * These are one-slot holders shared with the caller. onSuccess reads slot 0 when the result
     * arrives, not when this callback was built.
     */
    public final DocumentFile[] files;
    public final FilePickerAdapter[] tasks;
    public final boolean allowMulti;
    public final GeneralDialog[] dialogs;
    public final HashSet pending;
    public final Runnable[] actions;
    public final String[] labels;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;

    public ResolveCallback(
            MainActivity activity,
            DocumentFile[] files,
            FilePickerAdapter[] tasks,
            boolean allowMulti,
            GeneralDialog[] dialogs,
            HashSet pending,
            Runnable[] actions,
            String[] labels,
            TextView titleView,
            TextView subtitleView,
            TextView hintView
    ) {
        this.activity = activity;
        this.files = files;
        this.tasks = tasks;
        this.allowMulti = allowMulti;
        this.dialogs = dialogs;
        this.pending = pending;
        this.actions = actions;
        this.labels = labels;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.hintView = hintView;
    }

    @Override
    public final void onError(Exception error) {
        // A null error and a null message both fall back to the read-failed text.
        Toaster.show(0, activity, error != null && error.getMessage() != null ? error.getMessage() : "读取失败");
    }

    @Override
    public final void onSuccess(Object result) {
        ArchiveEntry2 entry = (ArchiveEntry2) result;

        DocumentFile current = entry.file;
        // Entries without a parent use the folder in files[0] as the target.
        DocumentFile target = entry.parent != null ? entry.parent : files[0];

        FilePickerAdapter target0 = tasks[0];
        GeneralDialog dialog0 = dialogs[0];

        FileListListener listener = new FileListListener(
                activity,
                pending,
                actions,
                files,
                labels,
                titleView,
                subtitleView,
                hintView,
                tasks,
                1
        );

        if (current.exists() && current.isFile()) {
            // A null display name falls back to a generic file label, used for both the dialog
            // title and the install-package check.
            String name = current.getName() != null
                    ? current.getName()
                    : "文件";

            boolean isApk = ApkUtils.isInstallPackage(name);
            // The positions differ between the two lists, so the click listener gets isApk to map
            // them. With a package, 0 installs, 1 previews, 2 extracts and 3 renames; otherwise 0
            // previews, 1 extracts, 2 opens and 3 renames.
            String[] options = isApk
                    ? new String[]{"安装安装包", "预览", "解压", "重命名"}
                    : new String[]{"预览", "解压", "打开", "重命名"};

            DialogBuilder builder = new DialogBuilder(activity);
            builder.title = name;
            builder.setItems(
                    options,
                    new ArchiveDialogClickListener2(
                            activity,
                            isApk,
                            current,
                            dialog0,
                            target0,
                            allowMulti,
                            target,
                            listener,
                            name
                    )
            );
            builder.negativeText = "取消";
            // No dismiss action is attached to this dialog.
            builder.onDismissListener = null;
            builder.show();
        } else {
            // A missing entry or a directory gets the not-found toast.
            Toaster.show(0, activity, "文件不存在");
        }
    }
}
