package unnamed;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * "解压选中" of the dialogs that list an extraction result: extracts the archives the user ticked.
 * With local files (selectedPaths holds their paths) one pick is extracted alone and several are
 * taken as the volumes of one split archive; with documents of a tree (currentPath set) the
 * adapter's selection is used the same way.
 */
public final class ExtractSelectedListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final FilePickerAdapter[] adapterRef;
    public final boolean[] flags;
    public final HashSet selectedPaths;
    public final GeneralDialog[] dialogRef;
    public final PathItem[] currentPath;

    public ExtractSelectedListener(MainActivity activity, FilePickerAdapter[] adapterRef, boolean[] flags,
                                   HashSet selectedPaths, GeneralDialog[] dialogRef) {
        this.activity = activity;
        this.adapterRef = adapterRef;
        this.flags = flags;
        this.selectedPaths = selectedPaths;
        this.dialogRef = dialogRef;
        this.currentPath = null;
    }

    public ExtractSelectedListener(MainActivity activity, FilePickerAdapter[] adapterRef, boolean[] flags,
                                   GeneralDialog[] dialogRef, PathItem[] currentPath) {
        this.activity = activity;
        this.adapterRef = adapterRef;
        this.flags = flags;
        this.selectedPaths = null;
        this.dialogRef = dialogRef;
        this.currentPath = currentPath;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        GeneralDialog dialog = this.dialogRef[0];
        if (this.selectedPaths != null) {
            if (this.selectedPaths.isEmpty()) {
                Toaster.show(0, this.activity, "请先选择要解压的文件");
                return;
            }
            File first = new File((String) this.selectedPaths.iterator().next());
            this.activity.extractFromSelection(first, this.selectedPaths, false, dialog);
            return;
        }
        FilePickerAdapter adapter = this.adapterRef[0];
        ArrayList selected = adapter == null ? new ArrayList() : new ArrayList(adapter.getSelectedItems());
        if (selected.isEmpty()) {
            Toaster.show(0, this.activity, "请先选择要解压的文件");
            return;
        }
        ArchiveEntry2 first = (ArchiveEntry2) selected.get(0);
        this.activity.extractSelectedItems(first.document, adapter, false, dialog);
    }
}
