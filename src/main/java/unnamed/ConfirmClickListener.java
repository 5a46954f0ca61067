package unnamed;

import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

/**
 * "Confirm" of the main screen's document picker: the folder shown is remembered as a recent one,
 * then the checked documents are extracted (volumeMode: they are the volumes of one split
 * archive). Nothing checked only shows a hint.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final FilePickerAdapter[] adapters;
    public final boolean volumeMode;
    public final GeneralDialog dialog;
    public final String rootPath;
    public final DocumentFile[] folders;
    public final String[] folderPaths;

    public ConfirmClickListener(MainActivity activity, FilePickerAdapter[] adapters, boolean volumeMode, GeneralDialog dialog,
            String rootPath, DocumentFile[] folders, String[] folderPaths) {
        this.activity = activity;
        this.adapters = adapters;
        this.volumeMode = volumeMode;
        this.dialog = dialog;
        this.rootPath = rootPath;
        this.folders = folders;
        this.folderPaths = folderPaths;
    }

    @Override
    public void onClick(View view) {
        FilePickerAdapter adapter = adapters[0];
        ArrayList selected = adapter == null ? new ArrayList() : new ArrayList(adapter.getSelectedItems());
        if (selected.isEmpty()) {
            Toaster.show(0, activity, volumeMode ? "请选择要解压的分卷文件" : "请先选择要解压的文件");
            return;
        }
        if (folders != null && folders[0] != null) {
            FileOps.rememberChoice(activity, activity.getRootUri(), rootPath, folders[0], folderPaths != null ? folderPaths[0] : null);
        }
        ArchiveEntry2 first = (ArchiveEntry2) selected.get(0);
        activity.extractSelectedItems(first.document, adapter, volumeMode, dialog);
    }
}
