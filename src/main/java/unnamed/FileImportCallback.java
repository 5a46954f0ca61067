/*
 * Finishes picking a file from an archive entry. In onResult it saves the selection, dismisses the
 * session, resets the picker, moves the current path item onto a list and puts the new entry in
 * its place, then refreshes the view and runs two follow-up tasks. The fields are typed Object
 * because the three constructors store different types in them. onResult casts them to the types
 * the MainActivity constructor stores, so it expects an instance built by that constructor. The
 * single-element arrays act as mutable cells shared with the code that created the callback.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.Serializable;
import java.util.ArrayList;

public final class FileImportCallback implements ArchiveEntryCallback {
    public final AppCompatActivity activity;
    public final Object uri;
    public final Serializable fileName;
    public final ArchiveSession dialog;
    public final Object[] tasks;
    public final Object list;
    public final Object[] items;
    public final Object flags;
    public final TextView progressView;
    public final Object onDone;
    public final EditText input;
    public final Object onFinish;

    /**
     * Stores its arguments by position: the provider array goes to uri, the DocumentFile array to
     * fileName, the String arrays to tasks and items, and the edit texts and text views to input,
     * flags, progressView, onDone and onFinish.
     */
    public FileImportCallback(SettingsActivity settingsActivity, ArchiveSession actionController, ItemProvider[] items2, ArrayList filePickerAdapters, DocumentFile[] strings, String[] properties, String[] filePickerAdapters6, EditText settingValueEditText, EditText editText, final TextView textView, final TextView item, final TextView settingEqualTextView) {
        this.activity = settingsActivity;
        this.dialog = actionController;
        this.uri = items2;
        this.list = filePickerAdapters;
        this.fileName = strings;
        this.tasks = properties;
        this.items = filePickerAdapters6;
        this.input = settingValueEditText;
        this.flags = editText;
        this.progressView = textView;
        this.onDone = item;
        this.onFinish = settingEqualTextView;
    }

    public FileImportCallback(MainActivity mainActivity, Uri uri, String fileName, ArchiveSession actionController, final FilePickerAdapter[] fileAdapters, ArrayList filePickerAdapters, PathItem[] items3, boolean[] flags, TextView textView, BackgroundTask2 onDone, EditText input, PasswordTask onFinish) {
        this.activity = mainActivity;
        this.uri = uri;
        this.fileName = fileName;
        this.dialog = actionController;
        this.tasks = fileAdapters;
        this.list = filePickerAdapters;
        this.items = items3;
        this.flags = flags;
        this.progressView = textView;
        this.onDone = onDone;
        this.input = input;
        this.onFinish = onFinish;
    }

    /**
     * Unlike the first SettingsActivity constructor, this one stores a String in fileName and the
     * DocumentFile array in tasks.
     */
    public FileImportCallback(SettingsActivity settingsActivity, String fileName, ArchiveSession actionController, ItemProvider[] items2, DocumentFile[] strings, String[] files, String[] net, EditText settingValueEditText, EditText description, final TextView textView, final TextView item, final TextView settingEqualTextView) {
        this.activity = settingsActivity;
        this.fileName = fileName;
        this.dialog = actionController;
        this.uri = items2;
        this.tasks = strings;
        this.list = files;
        this.items = net;
        this.input = settingValueEditText;
        this.flags = description;
        this.progressView = textView;
        this.onDone = item;
        this.onFinish = settingEqualTextView;
    }

    @Override
    public void onResult(final ArchiveEntry2 deepArchiveEntryResult) {
        // The casts run before the success check, so a field of another type throws even when the
        // result has failed.
        MainActivity main = (MainActivity) this.activity;
        Uri currentPickerUri = (Uri) this.uri;
        String currentPickerSubPath = (String) this.fileName;
        PasswordTask passwordTask = (PasswordTask) this.onFinish;
        // A failed result returns before any state changes, so the session stays open and the
        // picker is not reset.
        if (!deepArchiveEntryResult.success) {
            return;
        }
        DocumentFile file = deepArchiveEntryResult.document;
        String selectedPath = deepArchiveEntryResult.path;
        // Saves the selection while the session is still open; the session is dismissed only
        // afterwards.
        FileOps.saveSelection(main, currentPickerUri, currentPickerSubPath, file, selectedPath);
        this.dialog.dismiss();
        ((FilePickerAdapter[]) this.tasks)[0].setCurrentDir(null, false);
        ((ArrayList) this.list).add(((PathItem[]) this.items)[0]);
        // Uses the entry's own path unless it is null or blank after trimming. For example, a path
        // of "  " trims to empty, so the current sub-path is joined with the entry name instead.
        String resolvedFilePath = selectedPath != null && !selectedPath.trim().isEmpty() ? selectedPath : MainActivity.joinPath(currentPickerSubPath, deepArchiveEntryResult.name);
        ((PathItem[]) this.items)[0] = new PathItem(file, resolvedFilePath);
        ((boolean[]) this.flags)[0] = false;
        ((FilePickerAdapter[]) this.tasks)[0].refresh();
        // Hides the progress view before the two follow-up tasks run.
        this.progressView.setVisibility(View.GONE);
        ((BackgroundTask2) this.onDone).run();
        // Clears the input before the password task runs, so that task starts with an empty field.
        this.input.setText("");
        passwordTask.run();
    }
}
