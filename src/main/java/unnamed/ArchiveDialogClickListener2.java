package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

/**
 * Maps the clicked index to an action. The order differs depending on whether the item is
 * installable.
 */
public final class ArchiveDialogClickListener2 implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;
    public final boolean installable;
    public final DocumentFile item;
    public final GeneralDialog dialog;
    public final FilePickerAdapter adapter;
    public final boolean extractOption;
    public final DocumentFile otherItem;
    public final ItemCallback callback;
    public final String text;

    public ArchiveDialogClickListener2(MainActivity activity, boolean installable, DocumentFile item, GeneralDialog dialog, FilePickerAdapter filePickerAdapter, boolean extractOption, DocumentFile item2, ItemCallback callback, String str) {
        this.mainActivity = activity;
        this.installable = installable;
        this.item = item;
        this.dialog = dialog;
        this.adapter = filePickerAdapter;
        this.extractOption = extractOption;
        this.otherItem = item2;
        this.callback = callback;
        this.text = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = MainActivity.cachedPassword;
        MainActivity mainActivity = this.mainActivity;
        boolean installable = this.installable;
        DocumentFile item = this.item;
        GeneralDialog dialog = this.dialog;
        FilePickerAdapter filePickerAdapter = this.adapter;
        boolean extractOption = this.extractOption;
        DocumentFile item2 = this.otherItem;
        ItemCallback callback = this.callback;
        if (installable) {
            // Installable layout: 0 installs, 1 previews, 2 extracts, and any other index renames.
            if (i == 0) {
                mainActivity.installPackage(item);
            } else if (i == 1) {
                // Preview closes the dialog first. Extraction receives the dialog instead.
                if (dialog != null) {
                    dialog.dismiss();
                }
                mainActivity.handlePreview(item.getUri());
            } else if (i == 2) {
                mainActivity.extractSelectedItems(item, filePickerAdapter, extractOption, dialog);
            } else {
                mainActivity.showRenameDialog(item, item2, callback);
            }
        } else if (i == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            mainActivity.handlePreview(item.getUri());
        } else if (i == 1) {
            mainActivity.extractSelectedItems(item, filePickerAdapter, extractOption, dialog);
        } else if (i == 2) {
            mainActivity.dialogHelper.openDocumentUri(item.getUri().toString());
        } else {
            mainActivity.showRenameDialog(item, item2, callback);
        }
    }
}
