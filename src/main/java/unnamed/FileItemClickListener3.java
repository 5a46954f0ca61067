/*
 * Updates a file picker's selection on click, then refreshes the selection labels through
 * MainActivity.updateSelectionLabels. Mode 0 and any unlisted mode switch between select-all and
 * clear. Mode 1 does the same only when an adapter exists and is in multi-select mode. Mode 2
 * toggles the root file's absolute path in the selected set. The one-element arrays are shared
 * slots, so the adapter and root file are read at click time.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

public final class FileItemClickListener3 implements View.OnClickListener {
    public final int mode;
    public final FilePickerAdapter[] tasks;
    public final File[] files;
    public final TextView label;
    public final TextView sizeLabel;
    public final TextView dateLabel;
    public final HashSet selected;

    /**
     * Fixes mode 2, the single-path toggle; its parameter order differs from the general
     * constructor, so arguments of the same type must not be swapped.
     */
    public FileItemClickListener3(MainActivity activity, File[] rootRef, HashSet selectedPaths, TextView label, TextView sizeLabel, TextView dateLabel, FilePickerAdapter[] adapterRef) {
        mode = 2;
        files = rootRef;
        selected = selectedPaths;
        this.label = label;
        this.sizeLabel = sizeLabel;
        this.dateLabel = dateLabel;
        tasks = adapterRef;
    }

    public FileItemClickListener3(int mode, TextView label, TextView sizeLabel, TextView dateLabel, MainActivity activity, HashSet selected, FilePickerAdapter[] tasks, File[] files) {
        this.mode = mode;
        this.tasks = tasks;
        this.files = files;
        this.label = label;
        this.sizeLabel = sizeLabel;
        this.dateLabel = dateLabel;
        this.selected = selected;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        File[] rootRef = this.files;
        FilePickerAdapter[] adapterRef = this.tasks;
        switch (mode) {
            case 0: {
                // When everything is already selected the click clears it, and otherwise it
                // selects all, so repeated clicks alternate.
                if (adapterRef[0].isAllSelected()) {
                    adapterRef[0].clearSelection();
                } else {
                    adapterRef[0].selectAll();
                }
                MainActivity.updateSelectionLabels(rootRef[0], label, sizeLabel, dateLabel, adapterRef[0], selected);
                return;
            }
            case 1: {
                // With no adapter, or with multi-select off, this mode changes nothing and skips
                // the label refresh.
                if (adapterRef[0] != null) {
                    if (adapterRef[0].multiSelect) {
                        if (adapterRef[0].isAllSelected()) {
                            // tasks and adapterRef refer to the same array, so tasks[0] is the
                            // adapter just checked.
                            tasks[0].clearSelection();
                        } else {
                            tasks[0].selectAll();
                        }
                        MainActivity.updateSelectionLabels(files[0], label, sizeLabel, dateLabel, tasks[0], selected);
                    }
                }
                return;
            }
            case 2: {
                // The absolute path is the key, so different File objects with the same path
                // toggle the same entry; the set is changed in place and is shared with the
                // caller.
                String path = rootRef[0].getAbsolutePath();
                if (this.selected.contains(path)) {
                    this.selected.remove(path);
                } else {
                    this.selected.add(path);
                }
                MainActivity.updateSelectionLabels(rootRef[0], this.label, this.sizeLabel, this.dateLabel, adapterRef[0], this.selected);
                return;
            }
            default: {
                if (adapterRef[0].isAllSelected()) {
                    this.tasks[0].clearSelection();
                } else {
                    this.tasks[0].selectAll();
                }
                MainActivity.updateSelectionLabels(this.files[0], this.label, this.sizeLabel, this.dateLabel, this.tasks[0], this.selected);
                return;
            }
        }
    }
}
