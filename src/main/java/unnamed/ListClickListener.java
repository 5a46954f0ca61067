/*
 * Handles clicks for two unrelated buttons, chosen by which constructor was used. Mode 0 steps
 * back one level in a picker: it pops the last PathItem off a history list into a shared one-slot
 * array, resets picker state and reruns two tasks. Mode 1 renames a DocumentFile using the text in
 * an input field, after checking for an empty, unchanged or already-taken name, and reports the
 * old and new Uri to an ExtractListener. The Object fields hold different types per mode, so
 * onClick casts each one according to mode.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;

public final class ListClickListener implements View.OnClickListener {

    /**
     * Set to 0 by the back-navigation constructor and 1 by the rename constructor; onClick treats
     * any non-zero value as rename.
     */
    public final int mode;
    public final Object context;
    public final Serializable currentName;
    public final Object dialog;
    public final Object sourceFolder;
    public final Object targetFolder;
    public final Object callback;
    public final EditText nameInput;
    public final Object fileUri;

    public ListClickListener(
            final ArrayList history,
            final PathItem[] current,
            final boolean[] flags,
            final FilePickerAdapter[] adapters,
            final TextView emptyView,
            final BackgroundTask2 refreshTask,
            final EditText input,
            final PasswordTask passwordTask
    ) {
        // The field names describe the rename mode. Here they hold the history list, current-path
        // slot, flag slot, adapter slot, empty view and the two tasks.
        this.mode = 0;
        this.context = history;
        this.currentName = current;
        this.dialog = flags;
        this.sourceFolder = adapters;
        this.targetFolder = emptyView;
        this.callback = refreshTask;
        this.nameInput = input;
        this.fileUri = passwordTask;
    }

    public ListClickListener(
            final GeneralDialog renameDialog,
            final ExtractListener listener,
            final DocumentFile parentFolder,
            final DocumentFile file,
            final Uri uri,
            final EditText input,
            final MainActivity activity,
            final String oldName
    ) {
        this.mode = 1;
        this.context = activity;
        this.nameInput = input;
        this.currentName = oldName;
        this.dialog = renameDialog;
        this.sourceFolder = parentFolder;
        this.targetFolder = file;
        this.callback = listener;
        this.fileUri = uri;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ArrayList list = (ArrayList) this.context;
                // With empty history the click does nothing.
                if (!list.isEmpty()) {
                    ((PathItem[]) this.currentName)[0] = (PathItem) list.remove(list.size() - 1);
                    ((boolean[]) this.dialog)[0] = false;
                    // A null adapter slot skips only the selectable reset; the remaining steps
                    // still run.
                    FilePickerAdapter adapter = ((FilePickerAdapter[]) this.sourceFolder)[0];
                    if (adapter != null) {
                        adapter.setDirSelectable(false);
                    }
                    ((TextView) this.targetFolder).setVisibility(View.GONE);
                    ((BackgroundTask2) this.callback).run();
                    this.nameInput.setText("");
                    ((PasswordTask) this.fileUri).run();
                }

                break;
            default:
                // A null Editable is treated as empty text rather than passed to textOf.
                String enteredName = this.nameInput.getText() != null
                        ? StringUtils2.textOf(this.nameInput)
                        : "";

                if (enteredName.isEmpty()) {
                    Toaster.show(0, (MainActivity) this.context, "请输入文件名");
                } else {
                    // The comparison uses the sanitized name, so input that sanitizes to the old
                    // name counts as unchanged and just closes the dialog.
                    String newName = MainActivity.sanitizeArchiveName(enteredName);
                    if (newName.equals(this.currentName)) {
                        Toaster.show(0, (MainActivity) this.context, "文件名未变化");
                        ((GeneralDialog) this.dialog).dismiss();
                    } else {
                        // Without a parent folder, or if findFile throws, the duplicate check is
                        // skipped and the rename is attempted anyway. On a duplicate the method
                        // returns with the dialog still open, so the name can be edited.
                        if (this.sourceFolder != null) {
                            try {
                                DocumentFile documentFile1 = ((DocumentFile) this.sourceFolder).findFile(newName);
                                if (documentFile1 != null && documentFile1.exists()) {
                                    Toaster.show(0, (MainActivity) this.context, "同名文件已存在");
                                    return;
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // ok starts true and is cleared by a false return or an exception from
                        // renameTo.
                        boolean ok = true;
                        DocumentFile documentFile2;
                        // A single document (outside a tree) cannot be renamed and gets the
                        // rename-failed message. A tree document goes through DocumentsContract.
                        switch (DocumentsContract.isTreeUri(((DocumentFile) this.targetFolder).getUri()) ? 1 : 0) {
                            case 0:
                                Toaster.show(0, (MainActivity) this.context,
                                        "重命名失败，请检查权限");
                                break;
                            default:
                                try {
                                    // renameTo renames through DocumentsContract and keeps the
                                    // document's new Uri. A failed rename counts as failure, the
                                    // same as an exception.
                                    if (!((DocumentFile) this.targetFolder).renameTo(newName)) {
                                        ok = false;
                                    }
                                } catch (Exception e) {
                                    ok = false;
                                }

                                if (ok) {
                                    documentFile2 = null;
                                    // The file is looked up again by its new name to get its
                                    // current Uri. If the parent is null or the lookup throws,
                                    // onRenamed receives null as the new Uri.
                                    if (this.sourceFolder != null) {
                                        try {
                                            documentFile2 = ((DocumentFile) this.sourceFolder).findFile(newName);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    Toaster.show(0, (MainActivity) this.context,
                                            "已重命名为“" + newName + "”");

                                    ((GeneralDialog) this.dialog).dismiss();
                                    // The callback is optional. The old Uri passed to it is the
                                    // one given to the constructor.
                                    if (this.callback != null) {
                                        ((ExtractListener) this.callback).onRenamed(
                                                (Uri) this.fileUri,
                                                documentFile2 != null
                                                        ? documentFile2.getUri()
                                                        : null
                                        );
                                    }
                                } else {
                                    // On failure the dialog stays open.
                                    Toaster.show(0, (MainActivity) this.context,
                                            "重命名失败，请检查权限");
                                }
                        }
                    }
                }
        }
    }
}
