/*
 * Feeds a loaded file list into the picker adapter and hides a text view once the adapter has
 * items; the mode does not change the steps.
 */
package unnamed;

import android.widget.TextView;

import java.util.Collections;

public final class ResultViewUpdater implements ResultCallback2 {
    public final FilePickerAdapter[] holders;
    public final TextView view;
    public final int mode;

    public ResultViewUpdater(FilePickerAdapter[] holders, TextView view, int mode) {
        this.mode = mode;
        this.holders = holders;
        this.view = view;
    }

    @Override
    public final void onResult(LoadResult2 loaded) {
        switch (this.mode) {
            case 0:
                // A failed load or a null value is treated as an empty list, so setAllFiles still
                // receives a list.
                FileListResult fileListResult = (loaded.isSuccess() && loaded.value != null) ? (FileListResult) loaded.value : new FileListResult(Collections.emptyList(), false);
                // Relative paths are turned on before the files are set. The query is then cleared
                // before getItemCount is read.
                this.holders[0].setShowRelativePath(true);
                this.holders[0].setAllFiles(fileListResult.getFiles());
                this.holders[0].setQuery("");
                // Visibility 8 is View.GONE. With no items, the view is left as it was and is
                // never made visible here.
                if (this.holders[0].getItemCount() > 0) {
                    this.view.setVisibility(8);
                    return;
                }
                return;
            case 1:
                FileListResult fileListResult2 = (loaded.isSuccess() && loaded.value != null) ? (FileListResult) loaded.value : new FileListResult(Collections.emptyList(), false);
                this.holders[0].setShowRelativePath(true);
                this.holders[0].setAllFiles(fileListResult2.getFiles());
                this.holders[0].setQuery("");
                if (this.holders[0].getItemCount() > 0) {
                    this.view.setVisibility(8);
                    return;
                }
                return;
            default:
                FileListResult fileListResult3 = (loaded.isSuccess() && loaded.value != null) ? (FileListResult) loaded.value : new FileListResult(Collections.emptyList(), false);
                this.holders[0].setShowRelativePath(true);
                this.holders[0].setAllFiles(fileListResult3.getFiles());
                this.holders[0].setQuery("");
                if (this.holders[0].getItemCount() > 0) {
                    this.view.setVisibility(8);
                    return;
                }
                return;
        }
    }
}
