/*
 * Handles a choice in a file-actions dialog by dispatching to the activity according to the
 * clicked index. When hasFirstOption is set, index 0 installs the selected file as a package and
 * every later index is shifted down by one, so the remaining entries map the same way with or
 * without it.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.content.DialogInterface;
import android.net.Uri;

import com.evbevan.mixia.MainActivity;

public final class FileOpenClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final DocumentFile item;
    public final boolean hasFirstOption;
    public final DocumentFile alternateItem;
    public final Runnable onAction;
    public final ExtractListener options;
    public final String name;
    public final String fallbackName;

    public FileOpenClickListener(MainActivity activity, boolean hasFirstOption, DocumentFile item, DocumentFile alternateItem, Runnable onAction, ExtractListener options, String name, String fallbackName) {
        this.activity = activity;
        this.hasFirstOption = hasFirstOption;
        this.item = item;
        this.alternateItem = alternateItem;
        this.onAction = onAction;
        this.options = options;
        this.name = name;
        this.fallbackName = fallbackName;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        boolean firstOption = this.hasFirstOption;
        DocumentFile selected = this.item;
        if (firstOption && which == 0) {
            mainActivity.installPackage(selected);
            return;
        }
        // Example: with the first option present, which 3 becomes 2 and runs onAction.
        if (firstOption) {
            which--;
        }
        if (which == 0) {
            mainActivity.handlePreview(selected.getUri());
            return;
        }
        DocumentFile alternate = this.alternateItem;
        if (which == 1) {
            mainActivity.handleSelectedFile(alternate, selected);
            return;
        }
        if (which == 2) {
            this.onAction.run();
            return;
        }
        if (which == 3) {
            mainActivity.showRenameDialog(selected, alternate, this.options);
            return;
        }
        // Any index past 3 opens the file's location. The display name falls back to fallbackName,
        // and then to the URI string when still blank.
        Uri uri = selected.getUri();
        String targetName = this.name;
        if (targetName == null || targetName.trim().isEmpty()) {
            targetName = this.fallbackName;
        }
        OpenTargetHelper openTargetHelper = this.activity.dialogHelper;
        // A null URI stops here with a toast, and nothing is copied.
        if (uri == null) {
            Toaster.show(0, openTargetHelper.activity, "目录不存在");
            return;
        }
        if (targetName == null || targetName.trim().isEmpty()) {
            targetName = uri.toString();
        }
        // Tries the document chooser first, then a direct open. If both fail, a toast is shown and
        // the name is copied to the clipboard.
        if (openTargetHelper.openSafTargetChooser(uri.toString(), targetName) || openTargetHelper.openDocumentUri(uri.toString())) {
            return;
        }
        Toaster.show(0, openTargetHelper.activity, "无法打开，路径已复制");
        openTargetHelper.copyToClipboard(targetName);
    }
}
