package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

/**
 * Show listener of the document rename dialog: once the buttons exist, the positive one gets the
 * rename handler (ListClickListener), which checks the new name, renames the document and tells
 * listener about it.
 */
public final class ExtractDialogListener implements DialogInterface.OnShowListener {
    public final GeneralDialog dialog;
    public final ExtractListener listener;
    public final DocumentFile parentFolder;
    public final DocumentFile file;
    public final Uri uri;
    public final EditText input;
    public final MainActivity activity;
    public final String oldName;

    public ExtractDialogListener(GeneralDialog dialog, ExtractListener listener, DocumentFile parentFolder,
                                 DocumentFile file, Uri uri, EditText input, MainActivity activity, String oldName) {
        this.dialog = dialog;
        this.listener = listener;
        this.parentFolder = parentFolder;
        this.file = file;
        this.uri = uri;
        this.input = input;
        this.activity = activity;
        this.oldName = oldName;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (this.dialog.positiveButton == null) {
            return;
        }
        this.dialog.positiveButton.setOnClickListener(new ListClickListener(this.dialog, this.listener,
                this.parentFolder, this.file, this.uri, this.input, this.activity, this.oldName));
    }
}
