/*
 * A Runnable whose behavior depends on the constructor used. Modes 0 and 1 empty the first
 * file-picker adapter and its query, then ask MainActivity to refresh the dialog controls. Mode 2
 * refills that adapter with the children of a selected document-tree folder and forwards the
 * folder, path, target Uri and typed name to the activity. It then shows the folder path and
 * updates the confirm button and empty hint. The untyped fields hold different types per mode, and
 * run casts them back.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

public final class PasswordTask implements Runnable {
    public final int mode;
    /**
     * In modes 0 and 1 this holds the boolean flags array, and in mode 2 the activity; the other
     * Object fields are likewise reinterpreted, for example uri holds a RecyclerView in modes 0
     * and 1.
     */
    public final Object argument;
    public final FilePickerAdapter[] sessions;
    public final Object view;
    public final Object selector;
    public final EditText nameInput;
    public final Object folder;
    public final Object path;
    public final Object uri;
    public final EditText hintInput;
    public final Object list;
    public final TextView confirmButton;
    public final TextView hintView;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Clearing files and query first means the controls refresh against an empty
                // picker.
                this.sessions[0].setAllFiles(Collections.EMPTY_LIST);
                this.sessions[0].setQuery("");
                MainActivity.updateControlsState(true, (boolean[]) this.argument, (View) this.view, this.confirmButton, (RecyclerView) this.uri, this.nameInput, this.hintInput, this.hintView, (TextView) this.selector, (TextView) this.folder, (TextView) this.path, (TextView[]) this.list);
                break;
            case 1:
                this.sessions[0].setAllFiles(Collections.EMPTY_LIST);
                this.sessions[0].setQuery("");
                MainActivity.updateControlsState(true, (boolean[]) this.argument, (View) this.view, this.confirmButton, (RecyclerView) this.uri, this.nameInput, this.hintInput, this.hintView, (TextView) this.selector, (TextView) this.folder, (TextView) this.path, (TextView[]) this.list);
                break;
            default:
                MainActivity activity = (MainActivity) this.argument;
                PathItem[] items = (PathItem[]) this.view;
                ArchiveSession session = (ArchiveSession) this.selector;
                DocumentFile folderDoc = (DocumentFile) this.folder;
                String pathText = (String) this.path;
                Uri targetUri = (Uri) this.uri;
                ArrayList entries = (ArrayList) this.list;
                // Nothing happens unless an adapter is present and the selected item has a
                // document file.
                if (this.sessions[0] != null) {
                    PathItem pathItem = items[0];
                    if (pathItem != null) {
                        if (pathItem.file != null) {
                            session.reset();
                            this.sessions[0].setShowRelativePath(false);
                            FilePickerAdapter adapter = this.sessions[0];
                            DocumentFile currentDoc = items[0].file;
                            ArrayList fileList = new ArrayList();
                            // A missing or non-directory document leaves the list empty.
                            if (currentDoc != null && currentDoc.exists() && currentDoc.isDirectory()) {
                                try {
                                    for (DocumentFile docFile : DocumentUtils.listChildren(currentDoc, "load SAF document items")) {
                                        if (docFile != null && docFile.exists()) {
                                            // Skips null or no-longer-existing children and wraps
                                            // each remaining one for the adapter.
                                            fileList.add(new ArchiveEntry2(docFile));
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any children added before the failure are kept and still
                                    // shown, and a toast reports the error.
                                    Toaster.show(0, activity, "\u65e0\u6cd5\u8bfb\u53d6\u7cfb\u7edf\u76ee\u5f55\u5185\u5bb9");
                                }
                            }
                            adapter.setAllFiles(fileList);
                            String name = "";
                            // Falls back to an empty name when the field has no text.
                            if (this.nameInput.getText() != null) {
                                name = StringUtils2.textOf(this.nameInput);
                            }
                            activity.replyArchiveMatch(this.sessions[0], folderDoc, pathText, targetUri, items[0].path, name);
                            this.hintInput.setText(items[0].path);
                            // The button tracks the caller's entries list, not the files just
                            // loaded: an empty list disables it and dims it to 0.4 alpha.
                            boolean isEmpty = entries.isEmpty();
                            this.confirmButton.setEnabled(!isEmpty);
                            this.confirmButton.setAlpha(!isEmpty ? 1.0f : 0.4f);
                            // The hint is VISIBLE only when the adapter is empty, otherwise GONE.
                            this.hintView.setVisibility(this.sessions[0].getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            break;
                        }
                    }
                }
                // Reached when a guard fails, leaving every view untouched.
                break;
        }
    }

    /**
     * Sets mode 2 and stores each argument under a loosely named field that run reads back, for
     * example the items in view and the session in selector.
     */
    public PasswordTask(MainActivity argument, FilePickerAdapter[] sessions, PathItem[] items, ArchiveSession selector, EditText nameInput, DocumentFile folder, String path, Uri uri, EditText hintInput, ArrayList list,
            TextView confirmButton, TextView hintView) {
        this.mode = 2;
        this.argument = argument;
        this.sessions = sessions;
        this.view = items;
        this.selector = selector;
        this.nameInput = nameInput;
        this.folder = folder;
        this.path = path;
        this.uri = uri;
        this.hintInput = hintInput;
        this.list = list;
        this.confirmButton = confirmButton;
        this.hintView = hintView;
    }

    // Used by modes 0 and 1, which clear the picker and refresh the controls
    public PasswordTask(MainActivity activity, FilePickerAdapter[] sessions, boolean[] flags, View panel, TextView confirmButton, RecyclerView recyclerView,
            EditText nameInput, EditText hintInput, TextView hintView, TextView firstLabel, TextView secondLabel, TextView thirdLabel,
            TextView[] labels, int mode) {
        // Must be 0 or 1 for run's casts to match the types stored here.
        this.mode = mode;
        this.sessions = sessions;
        this.argument = flags;
        this.view = panel;
        this.confirmButton = confirmButton;
        this.uri = recyclerView;
        this.nameInput = nameInput;
        this.hintInput = hintInput;
        this.hintView = hintView;
        this.selector = firstLabel;
        this.folder = secondLabel;
        this.path = thirdLabel;
        this.list = labels;
    }
}
