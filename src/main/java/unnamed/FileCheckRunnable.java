/*
 * Refreshes selection labels when a shared checked flag is set. It then shows a badge only if at
 * least one selected path names an existing regular file, and hides the hint view. The flag, file,
 * adapter and badge are read from element 0 of arrays shared with the creator. Each run therefore
 * sees their current values, not those at construction.
 */
package unnamed;

import android.view.View;

import com.evbevan.mixia.MainActivity;

public final class FileCheckRunnable implements java.lang.Runnable {
    public final boolean[] checked;
    public final java.io.File[] files;
    public final android.widget.TextView hintView;
    public final android.widget.TextView statusView;
    public final android.widget.TextView labelView;
    public final FilePickerAdapter[] items;
    public final java.util.HashSet paths;
    public final android.widget.TextView[] badgeViews;

    public FileCheckRunnable(com.evbevan.mixia.MainActivity mainActivity, boolean[] zArr, java.io.File[] fileArr, android.widget.TextView textView, android.widget.TextView textView2, android.widget.TextView textView3, FilePickerAdapter[] fileListAdapterArr, java.util.HashSet hashSet, android.widget.TextView[] textViewArr) {
        this.checked = zArr;
        this.files = fileArr;
        this.hintView = textView;
        this.statusView = textView2;
        this.labelView = textView3;
        this.items = fileListAdapterArr;
        this.paths = hashSet;
        this.badgeViews = textViewArr;
    }

    @Override
    public final void run() {
        boolean[] checkedFlags = this.checked;
        // While the flag is false nothing happens, and the hint view is not hidden either.
        if (!checkedFlags[0]) {
            return;
        }

        java.io.File file = this.files[0];
        FilePickerAdapter fileListAdapter = this.items[0];
        android.widget.TextView hintView = this.hintView;
        android.widget.TextView statusView = this.statusView;
        android.widget.TextView labelView = this.labelView;
        java.util.HashSet paths = this.paths;

        MainActivity.updateSelectionLabels(file, hintView, statusView, labelView, fileListAdapter, paths);

        // isFile excludes directories and paths that no longer exist; two selected folders plus
        // one file give a count of 1, which shows the badge.
        int fileCount = 0;
        java.util.Iterator iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = (String) iterator.next();
            if (new java.io.File(path).isFile()) {
                fileCount += 1;
            }
        }

        android.widget.TextView badgeView = this.badgeViews[0];
        // The badge slot may still be empty, in which case only the hint is hidden.
        if (badgeView != null) {
            badgeView.setVisibility(fileCount > 0 ? View.VISIBLE : View.GONE);
        }

        // The hint is hidden after the label update, which was also handed the hint view.
        hintView.setVisibility(View.GONE);
        return;
    }
}
