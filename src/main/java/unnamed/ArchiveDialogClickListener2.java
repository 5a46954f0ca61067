package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

/**
 * Sends a tap in an item's option dialog to a MainActivity action, chosen by the tapped index and
 * by whether the item is installable. All state comes in through the constructor and is read on
 * each click; onClick never reads the stored text field. Installable items get an extra install
 * option at index 0, which moves preview, extract and the catch-all rename branch one index later.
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

    public ArchiveDialogClickListener2(MainActivity activity, boolean installable, DocumentFile item, GeneralDialog dialog, FilePickerAdapter filePickerAdapter, boolean extractOption, DocumentFile otherItem, ItemCallback callback, String text) {
        this.mainActivity = activity;
        this.installable = installable;
        this.item = item;
        this.dialog = dialog;
        this.adapter = filePickerAdapter;
        this.extractOption = extractOption;
        this.otherItem = otherItem;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.mainActivity;
        boolean installable = this.installable;
        DocumentFile item = this.item;
        GeneralDialog dialog = this.dialog;
        FilePickerAdapter filePickerAdapter = this.adapter;
        boolean extractOption = this.extractOption;
        DocumentFile otherItem = this.otherItem;
        ItemCallback callback = this.callback;
        // Installable layout: 0 installs, 1 previews, 2 extracts, and any other index renames, so
        // which 3 or 7 both rename.
        if (installable) {
            if (which == 0) {
                mainActivity.installPackage(item);
            } else if (which == 1) {
                // The dialog may be null, so it is dismissed only when present, and that happens
                // before the preview opens.
                if (dialog != null) {
                    dialog.dismiss();
                }
                mainActivity.handlePreview(item.getUri());
            } else if (which == 2) {
                // Extraction gets the dialog itself instead of having it dismissed here.
                mainActivity.extractSelectedItems(item, filePickerAdapter, extractOption, dialog);
            } else {
                mainActivity.showRenameDialog(item, otherItem, callback);
            }
        } else if (which == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            mainActivity.handlePreview(item.getUri());
        } else if (which == 1) {
            mainActivity.extractSelectedItems(item, filePickerAdapter, extractOption, dialog);
        } else if (which == 2) {
            mainActivity.dialogHelper.openDocumentUri(item.getUri().toString());
        } else {
            mainActivity.showRenameDialog(item, otherItem, callback);
        }
    }
}
