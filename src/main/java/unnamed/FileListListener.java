/*
 * Handles a rename in the tree picker by emptying the shared selection and then running the first
 * reload action, when one is present. Of the captured fields, onRenamed reads only selected and
 * actions.
 */
package unnamed;

import android.net.Uri;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

import java.util.HashSet;

/**
 * After a document of the tree picker was renamed: the old selection no longer names existing
 * documents, so it is cleared, and the folder is listed again (actions[0]).
 */
public final class FileListListener implements ItemCallback {
    public final MainActivity activity;
    /**
     * This is the caller's own set object, so clearing it here empties the selection the picker
     * itself sees.
     */
    public final HashSet selected;
    /**
     * Because this is an array, actions[0] is read at rename time, and the caller can fill or
     * replace it after construction.
     */
    public final Runnable[] actions;
    public final DocumentFile[] folder;
    public final String[] labels;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;
    public final FilePickerAdapter[] adapters;
    public final int mode;

    public FileListListener(MainActivity activity, HashSet selected, Runnable[] actions, DocumentFile[] folder,
                            String[] labels, TextView titleView, TextView subtitleView, TextView hintView,
                            FilePickerAdapter[] adapters, int mode) {
        this.activity = activity;
        this.selected = selected;
        this.actions = actions;
        this.folder = folder;
        this.labels = labels;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.hintView = hintView;
        this.adapters = adapters;
        this.mode = mode;
    }

    @Override
    public final void onRenamed(Uri oldUri, Uri newUri) {
        if (this.selected != null) {
            this.selected.clear();
        }
        // A null array, an empty array or a null first action skips the reload silently, but the
        // selection was already cleared above.
        if (this.actions != null && this.actions.length > 0 && this.actions[0] != null) {
            this.actions[0].run();
        }
    }
}
