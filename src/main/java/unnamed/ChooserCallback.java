/*
 * Opens the activity's extract menu for a chosen archive entry. The target folder and path come
 * from the result, with the first picker item's folder and path used for whichever is missing. The
 * fields hold state captured at construction and handed on to a new click listener and a new
 * dismiss listener each time a result arrives.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.util.HashSet;

public final class ChooserCallback {
    public final MainActivity activity;
    public final PathItem[] items;
    public final FilePickerAdapter[] holders;
    public final HashSet selected;
    public final boolean[] checked;
    public final TextView label;
    public final ShowMessageRunnable adapter;
    public final PasswordTask listener;

    public ChooserCallback(MainActivity mainActivity, PathItem[] pathItems, GeneralDialog[] dialogs, boolean[] checkedStates, FilePickerAdapter[] pickerAdapters, TextView textView, ShowMessageRunnable dispatchTask, HashSet hashSet, PasswordTask passwordTask) {
        this.activity = mainActivity;
        this.items = pathItems;
        this.checked = checkedStates;
        this.holders = pickerAdapters;
        this.label = textView;
        this.adapter = dispatchTask;
        this.selected = hashSet;
        this.listener = passwordTask;
    }

    public void onResult(ArchiveEntry2 dialogResult) {
        DocumentFile documentFile = dialogResult.source;
        String targetPath = dialogResult.path;
        DocumentFile targetDir = dialogResult.parent;
        // A missing parent folder falls back to the first picker item's folder, so items must hold
        // at least one element whenever a result can lack a parent.
        if (targetDir == null) {
            targetDir = this.items[0].file;
        }
        // A path that is null, empty or only whitespace counts as missing and is rebuilt by
        // MainActivity.joinPath from the first item's path and the result's name.
        if (targetPath == null || targetPath.trim().isEmpty()) {
            targetPath = MainActivity.joinPath(this.items[0].path, dialogResult.name);
        }
        MainActivity mainActivity = this.activity;
        boolean[] checkedStates = this.checked;
        FilePickerAdapter[] pickerAdapters = this.holders;
        TextView textView = this.label;
        ShowMessageRunnable dispatchTask = this.adapter;
        // Both listeners are created fresh for every result but share the same dispatchTask, so
        // click and dismiss handling report through one runnable.
        ChooserClickListener clickListener = new ChooserClickListener(mainActivity, checkedStates, pickerAdapters, textView, dispatchTask, 0);
        HashSet hashSet = this.selected;
        PasswordTask passwordTask = this.listener;
        mainActivity.showExtractMenu(documentFile, targetDir, targetPath, clickListener, new ChooserDismissListener(hashSet, passwordTask, dispatchTask, 0));
    }
}
