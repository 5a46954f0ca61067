/*
 * Fills a file picker's adapter with the listing that a background load produced. All three kinds
 * do the same work. A failed result or a null value becomes an empty FileListResult. The adapter
 * in slot 0 is then pointed at folder, given the files and has its query cleared, and the TextView
 * is hidden when the adapter shows at least one item.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.util.Collections;

public final class LoadProgressCallback implements ResultCallback2 {
    public final int kind;
    /**
     * One-slot holder. Slot 0 must hold an adapter before a result arrives, since every branch
     * calls it without a null check.
     */
    public final FilePickerAdapter[] files;
    public final File folder;
    public final TextView listView;

    public LoadProgressCallback(FilePickerAdapter[] files, File folder, TextView listView, int kind) {
        this.kind = kind;
        this.files = files;
        this.folder = folder;
        this.listView = listView;
    }

    @Override
    public final void onResult(LoadResult2 result) {
        switch (this.kind) {
            case 0:
                Object value;
                // The value is cast only after isSuccess holds and it is non-null; anything else
                // gives the adapter an empty list.
                FileListResult fileListResult = result.isSuccess()
                        && (value = result.value) != null
                        ? (FileListResult) value
                        : new FileListResult(Collections.EMPTY_LIST, false);

                this.files[0].setCurrentDir(this.folder, true);
                this.files[0].setAllFiles(fileListResult.getFiles());
                this.files[0].setQuery("");
                // The count is read after setQuery, so it reflects the state the adapter is left
                // in. The view is only ever hidden here; with zero items its visibility stays as
                // it was.
                if (this.files[0].getItemCount() > 0) {
                    this.listView.setVisibility(View.GONE);
                }
                break;
            case 1:
                FileListResult fileListResult1 = result.isSuccess() && result.value != null
                        ? (FileListResult) result.value
                        : new FileListResult(Collections.EMPTY_LIST, false);

                this.files[0].setCurrentDir(this.folder, true);
                this.files[0].setAllFiles(fileListResult1.getFiles());
                this.files[0].setQuery("");
                if (this.files[0].getItemCount() > 0) {
                    this.listView.setVisibility(View.GONE);
                }
                break;
            default:
                FileListResult fileListResult2 = result.isSuccess() && result.value != null
                        ? (FileListResult) result.value
                        : new FileListResult(Collections.EMPTY_LIST, false);

                files[0].setCurrentDir(folder, true);
                files[0].setAllFiles(fileListResult2.getFiles());
                files[0].setQuery("");
                if (this.files[0].getItemCount() > 0) {
                    this.listView.setVisibility(View.GONE);
                }
        }
    }
}
