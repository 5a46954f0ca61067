package unnamed;

import android.view.View;

import java.io.File;

/**
 * Long press on a file row of the main screen's picker (mode 0): the file opens its action menu
 * through the adapter's FileSelectionListener (a tap already toggles a selectable file); without
 * one, a selectable file toggles its check box. Folders do not react.
 */
public final class FileLongClickListener implements View.OnLongClickListener {
    public final FilePickerAdapter adapter;
    public final File file;
    public final FileViewHolder holder;
    public final int kind;

    public FileLongClickListener(FilePickerAdapter adapter, File file, FileViewHolder holder, int kind) {
        this.adapter = adapter;
        this.file = file;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (file == null || file.isDirectory()) {
            return false;
        }
        if (adapter.settingsSource instanceof FileSelectionListener) {
            ((FileSelectionListener) adapter.settingsSource).onFileSelected(file);
            return true;
        }
        if (adapter.multiSelect && adapter.isSelectableFile(file) && holder.checkBox != null) {
            holder.checkBox.toggle();
            return true;
        }
        return false;
    }
}
