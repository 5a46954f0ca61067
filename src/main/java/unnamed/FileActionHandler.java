/*
 * Loosely typed fields let one object serve two callbacks. onResult moves into an archive entry
 * and keeps the previous location in a list. onFileSelected opens an action menu for a tapped
 * file. Each callback casts the fields back to the types its matching constructor stored.
 * One-element arrays work as shared mutable slots with the code that created the handler, so
 * writes such as pathRef[0] and flagsRef[0] are visible there.
 */
package unnamed;

import android.view.View;
import androidx.documentfile.provider.DocumentFile;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Two listener roles share these fields, and the constructor decides what each field holds.
 * onResult is valid only after the second constructor, and onFileSelected only after the
 * first.
 */
public final class FileActionHandler implements DialogResultListener, FileSelectionListener {
    public final Object store;
    public final Object[] tasks;
    public final AbstractCollection pending;
    public final Object[] entries;
    public final Object flags;
    public final TextView emptyView;
    public final Object onDone;
    public final TextView nameInput;
    public final Object onFinish;

    public FileActionHandler(MainActivity store, GeneralDialog[] tasks, HashSet pending, Runnable[] entries, File[] flags, TextView emptyView, TextView onDone, TextView nameInput, FilePickerAdapter[] onFinish) {
        this.store = store;
        this.tasks = tasks;
        this.pending = pending;
        this.entries = entries;
        this.flags = flags;
        this.emptyView = emptyView;
        this.onDone = onDone;
        this.nameInput = nameInput;
        this.onFinish = onFinish;
    }

    public FileActionHandler(MainActivity mainActivity, ArchiveSession archiveController, FilePickerAdapter[] adapterRef, ArrayList backStack, PathItem[] pathRef, boolean[] flagsRef, TextView emptyView, BackgroundTask2 backgroundTaskController, EditText nameInput, PasswordTask passwordSessionController) {
        this.store = archiveController;
        this.tasks = adapterRef;
        this.pending = backStack;
        this.entries = pathRef;
        this.flags = flagsRef;
        this.emptyView = emptyView;
        this.onDone = backgroundTaskController;
        this.nameInput = nameInput;
        this.onFinish = passwordSessionController;
    }

    @Override
    public final void onResult(ArchiveEntry2 entry) {
        ArchiveSession archiveController = (ArchiveSession) this.store;
        FilePickerAdapter[] adapterRef = (FilePickerAdapter[]) this.tasks;
        ArrayList backStack = (ArrayList) this.pending;
        PathItem[] pathRef = (PathItem[]) this.entries;
        boolean[] flagsRef = (boolean[]) this.flags;
        BackgroundTask2 backgroundTaskController = (BackgroundTask2) this.onDone;
        TextView nameInput = (EditText) this.nameInput;
        PasswordTask passwordSessionController = (PasswordTask) this.onFinish;
        DocumentFile document = entry.document;
        // Resets the archive session before the location changes.
        archiveController.reset();
        adapterRef[0].setShowRelativePath(false);
        // Saves the current PathItem in the list before pathRef[0] is overwritten, so the earlier
        // location is kept.
        backStack.add(pathRef[0]);
        String label = entry.label;
        // The new path's label is the entry's label unless that label is null or blank; in that
        // case it is the old path joined with the entry name. For example, a label of two spaces,
        // an old path "a" and a name "b" give joinPath("a", "b").
        pathRef[0] = new PathItem(document, label == null || label.trim().isEmpty() ? MainActivity.joinPath(pathRef[0].path, entry.name) : label);
        flagsRef[0] = false;
        // currentAdapter is the same array as adapterRef, so this checks the same slot.
        FilePickerAdapter[] currentAdapter = adapterRef;
        if (currentAdapter[0] != null) {
            currentAdapter[0].setDirSelectable(false);
        }
        this.emptyView.setVisibility(View.GONE);
        backgroundTaskController.run();
        nameInput.setText("");
        passwordSessionController.run();
    }

    @Override
    public final void onFileSelected(File file) {
        MainActivity activity = (MainActivity) this.store;
        GeneralDialog[] dialogRef = (GeneralDialog[]) this.tasks;
        HashSet selectedPaths = (HashSet) this.pending;
        Runnable[] runnableRef = (Runnable[]) this.entries;
        File[] rootRef = (File[]) this.flags;
        TextView onDoneView = (TextView) this.onDone;
        FilePickerAdapter[] adapterRef = (FilePickerAdapter[]) this.onFinish;
        GeneralDialog dialog = dialogRef[0];
        // Bundles the views and the shared one-element references so the menu actions given to
        // FileMenuClickListener can work on the same UI state.
        PreviewHandler searchTask = new PreviewHandler(emptyView, onDoneView, nameInput, activity, selectedPaths, adapterRef, rootRef, runnableRef);
        // Only an existing regular file gets the menu; directories and missing paths fall through
        // to the "file does not exist" toast.
        if (file.exists() && file.isFile()) {
            String fileName = file.getName();
            // Install-package names get a different item list, and FileMenuClickListener is told
            // which one is shown. Index 3 is rename in both lists, but index 1 is preview in one
            // list and extract in the other.
            boolean isInstallPackage = ApkUtils.isInstallPackage(fileName);
            String[] items = isInstallPackage ?
                    new String[]{"安装安装包", "预览", "解压", "重命名"} :
                    new String[]{"预览", "解压", "打开", "重命名"};
            DialogBuilder builder = new DialogBuilder(activity);
            builder.title = fileName;
            builder.setItems(items, new FileMenuClickListener(activity, isInstallPackage, file, dialog, searchTask, 0));
            builder.negativeText = "取消";
            builder.negativeListener = null;
            builder.show();
            return;
        }
        Toaster.show(0, activity, "文件不存在");
    }
}
