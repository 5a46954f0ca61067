/*
 * Restores the most recently queued folder when the view is clicked. It removes the last
 * FolderHistoryEntry from the pending queue and resets the archive session. It then writes the
 * entry's source and label into slot 0 of the shared binding and label arrays. Last, it asks the
 * settings activity to refresh that folder using the slot-0 values of every array together with
 * the given views.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.util.ArrayList;

public final class ChoosePresetClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final ArrayList pendingQueue;
    public final ArchiveSession controller;
    public final ItemProvider[] slotsA;
    public final DocumentFile[] bindings;
    public final String[] labels;
    public final EditText input;
    public final TextView statusView;
    public final TextView hintView;
    public final String[] keys;
    public final TextView countView;

    public ChoosePresetClickListener(SettingsActivity activity,
                                     ArrayList pendingQueue,
                                     ArchiveSession controller,
                                     ItemProvider[] slotsA,
                                     DocumentFile[] bindings,
                                     String[] labels,
                                     EditText input,
                                     TextView statusView,
                                     TextView hintView,
                                     String[] keys,
                                     TextView countView) {
        this.activity = activity;
        this.pendingQueue = pendingQueue;
        this.controller = controller;
        this.slotsA = slotsA;
        this.bindings = bindings;
        this.labels = labels;
        this.input = input;
        this.statusView = statusView;
        this.hintView = hintView;
        this.keys = keys;
        this.countView = countView;
    }

@Override
    public final void onClick(View view) {
        ArrayList queue = this.pendingQueue;
        // A click with an empty queue does nothing, and the session is not reset.
        if (queue.isEmpty()) return;
        // The last element is removed, so the queue acts as a stack: with entries [A, B], B is
        // restored and A stays queued.
        int idx = queue.size() - 1;
        FolderHistoryEntry entry = (FolderHistoryEntry) queue.remove(idx);
        controller.reset();
        ItemProvider[] slots = this.slotsA;
        slots[0].bind(null, false);
        // The arrays are the caller's own objects, so anyone else holding them sees the restored
        // source and label in slot 0.
        bindings[0] = entry.source;
        labels[0] = entry.label;
        DocumentFile binding = bindings[0];
        String label = labels[0];
        ItemProvider store = slots[0];
        String key = this.keys[0];
        // Only index 0 of each array is passed on; the other slots are neither read nor changed.
        this.activity.refreshSafFolder(binding, label, input, statusView, hintView, store, key, this.countView);
    }
}
