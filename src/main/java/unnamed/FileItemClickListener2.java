/*
 * Handles clicks for a document picker in three modes that share the selection state and the row
 * text views. Each piece of state it needs is read from element 0 of a one-element array only when
 * the click happens, so the owner can fill or replace those elements after the listener is built.
 * Mode 0 toggles one document's URI string in selectedUris. Any other mode toggles between
 * selecting everything and clearing the selection through the adapter. Every mode then calls
 * MainActivity.updateDocumentSelection to refresh the row.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.util.HashSet;

public final class FileItemClickListener2 implements View.OnClickListener {

    public final HashSet selectedUris;
    public final DocumentFile[] items;
    public final String[] names;
    public final TextView nameView;
    public final TextView sizeView;
    public final TextView infoView;
    public final FilePickerAdapter[] tasks;
    public final int mode;

    /**
     * Always builds a mode-0, single-document toggle; the activity argument is not stored.
     */
    public FileItemClickListener2(MainActivity mainActivity, DocumentFile[] items, HashSet selectedUris, String[] names, TextView nameView, TextView sizeView, TextView infoView, FilePickerAdapter[] tasks) {
        this.mode = 0;
        this.items = items;
        this.selectedUris = selectedUris;
        this.names = names;
        this.nameView = nameView;
        this.sizeView = sizeView;
        this.infoView = infoView;
        this.tasks = tasks;
    }

    /**
     * Takes the mode explicitly; 1 and any other value both toggle all documents, and they differ
     * only in the flag passed to updateDocumentSelection.
     */
    public FileItemClickListener2(int mode, TextView nameView, TextView sizeView, TextView infoView, MainActivity mainActivity, HashSet selectedUris, FilePickerAdapter[] tasks, DocumentFile[] items, String[] names) {
        this.mode = mode;
        this.selectedUris = selectedUris;
        this.items = items;
        this.names = names;
        this.nameView = nameView;
        this.sizeView = sizeView;
        this.infoView = infoView;
        this.tasks = tasks;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        HashSet hashSet = this.selectedUris;
        FilePickerAdapter[] filePickerAdapterArr = this.tasks;
        DocumentFile[] documentFileArr = this.items;
        String[] strArr = this.names;
        switch (i) {
            case 0:
                DocumentFile documentFile = documentFileArr[0];
                Uri uri = documentFile != null ? documentFile.getUri() : null;
                // A null document or URI makes the click do nothing, with no row update or
                // refresh.
                if (uri != null) {
                    String uriString = uri.toString();
                    // The selection is keyed by the URI's string form, so a click adds an absent
                    // URI or removes a present one.
                    if (hashSet.contains(uriString)) {
                        hashSet.remove(uriString);
                    } else {
                        hashSet.add(uriString);
                    }
                    MainActivity.updateDocumentSelection(documentFileArr[0], strArr[0], this.nameView, this.sizeView, this.infoView, filePickerAdapterArr[0], hashSet, true);
                    // Only mode 0 refreshes the adapter after updating the row.
                    filePickerAdapterArr[0].refresh();
                }
                break;
            case 1:
                FilePickerAdapter filePickerAdapterVar = filePickerAdapterArr[0];
                // Selection is cleared only when every item is already selected; a partial
                // selection becomes a full one.
                if (filePickerAdapterVar.isAllSelected()) {
                    filePickerAdapterArr[0].clearSelection();
                } else {
                    filePickerAdapterArr[0].selectAll();
                }
                MainActivity.updateDocumentSelection(documentFileArr[0], strArr[0], this.nameView, this.sizeView, this.infoView, filePickerAdapterArr[0], hashSet, true);
                break;
            default:
                FilePickerAdapter filePickerAdapterVar2 = filePickerAdapterArr[0];
                if (filePickerAdapterVar2.isAllSelected()) {
                    filePickerAdapterArr[0].clearSelection();
                } else {
                    filePickerAdapterArr[0].selectAll();
                }
                // Same as mode 1 except that false is passed as the last argument to
                // updateDocumentSelection.
                MainActivity.updateDocumentSelection(documentFileArr[0], strArr[0], this.nameView, this.sizeView, this.infoView, filePickerAdapterArr[0], hashSet, false);
                break;
        }
    }
}
