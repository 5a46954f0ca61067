/*
 * Brings the file-browser controls back in line after the listing or selection changes. It
 * refreshes the session and resets the control states through MainActivity helpers. It then
 * enables or disables the action views, updates the selection labels and the empty state, and
 * finally clears the callback slot. Mode 0 enables share only when some paths are selected. Every
 * other mode also requires the current file to be readable, and gates delete on readability too.
 * The one-element arrays are held by reference, so run sees their current contents.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

public final class FileSelectionUpdater implements Runnable {
    /**
     * 0 selects the selection-only checks, and any other value selects the readability-aware
     * checks.
     */
    public final int mode;
    public final ArchiveSession presenter;
    public final boolean[] flags;
    public final View container;
    public final TextView titleView;
    public final RecyclerView listView;
    public final EditText nameEdit;
    public final EditText pathEdit;
    public final TextView statusView;
    public final TextView extractView;
    public final TextView shareView;
    public final TextView deleteView;
    public final TextView renameView;
    public final TextView[] textViews;
    /**
     * Slot 0 is the current file, which may be null.
     */
    public final File[] files;
    /**
     * Slot 0 must hold an adapter when run executes, since its item count and selectedPaths are
     * read.
     */
    public final FilePickerAdapter[] items;
    public final TextView emptyView;
    public final HashSet selected;
    /**
     * Slot 0 is set to null at the end of each run.
     */
    public final Runnable[] callbacks;

    public FileSelectionUpdater(MainActivity activity, ArchiveSession presenter, boolean[] flags, View view, TextView textView, RecyclerView recyclerView, EditText editText, EditText editText2, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView[] textViewArr, File[] fileArr, FilePickerAdapter[] arrayAdapterArr, TextView textView7, HashSet hashSet, Runnable[] runnableArr, int mode) {
        this.mode = mode;
        this.presenter = presenter;
        this.flags = flags;
        this.container = view;
        this.titleView = textView;
        this.listView = recyclerView;
        this.nameEdit = editText;
        this.pathEdit = editText2;
        this.statusView = textView2;
        this.extractView = textView3;
        this.shareView = textView4;
        this.deleteView = textView5;
        this.renameView = textView6;
        this.textViews = textViewArr;
        this.files = fileArr;
        this.items = arrayAdapterArr;
        this.emptyView = textView7;
        this.selected = hashSet;
        this.callbacks = runnableArr;
    }

    @Override
    public final void run() {
        boolean canRead;
        switch (this.mode) {
            case 0 -> {
                this.presenter.refresh();
                MainActivity.updateControlsStateExtra(false, this.flags, this.container, this.titleView, this.listView, this.nameEdit, this.pathEdit, this.statusView, this.extractView, this.shareView, this.deleteView, this.renameView, this.textViews);
                // Extract is enabled only when resolveStorageParent returns non-null for the
                // current file.
                MainActivity.setEnabledWithAlpha(this.extractView, MainActivity.resolveStorageParent(this.files[0]) != null);
                MainActivity.setEnabledWithAlpha(this.shareView, !this.items[0].selectedPaths.isEmpty());
                MainActivity.updateSelectionLabels(this.files[0], this.emptyView, this.shareView, this.deleteView, this.items[0], this.selected);
                MainActivity.showSearchEmptyState(this.titleView, this.items[0].getItemCount());
                // Releases the stored callback once the controls are updated.
                this.callbacks[0] = null;
            }
            default -> {
                this.presenter.refresh();
                MainActivity.updateControlsStateExtra(false, this.flags, this.container, this.titleView, this.listView, this.nameEdit, this.pathEdit, this.statusView, this.extractView, this.shareView, this.deleteView, this.renameView, this.textViews);
                MainActivity.setEnabledWithAlpha(this.extractView, MainActivity.resolveStorageParent(this.files[0]) != null);
                File file = this.files[0];
                if (file != null) {
                    // canRead ends false for a null file or when the check throws
                    // SecurityException, so a missing or unreadable file disables both delete and
                    // share.
                    try {
                        canRead = file.canRead();
                    } catch (SecurityException e) {
                        canRead = false;
                    }
                } else {
                    canRead = false;
                }

                MainActivity.setEnabledWithAlpha(this.deleteView, canRead);
                // For example, a readable file with no selected paths leaves delete enabled and
                // share disabled.
                MainActivity.setEnabledWithAlpha(this.shareView, canRead && !this.items[0].selectedPaths.isEmpty());
                MainActivity.updateSelectionLabels(this.files[0], this.emptyView, this.shareView, this.deleteView, this.items[0], this.selected);
                MainActivity.showSearchEmptyState(this.titleView, this.items[0].getItemCount());
                this.callbacks[0] = null;
            }
        }
    }
}
