package unnamed;

import android.widget.CompoundButton;

/**
 * Check box of a document row of the main screen's picker (mode 1): adds or removes the entry's
 * path in the selection, keeps a checked recent entry (kind 1) in savedRecents so it stays
 * selectable after leaving the recent list, and tells the selection listener.
 */
public final class ArchiveCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FilePickerAdapter adapter;
    public final ArchiveEntry2 entry;
    public final int kind;

    public ArchiveCheckedListener(FilePickerAdapter adapter, ArchiveEntry2 entry, int kind) {
        this.adapter = adapter;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            adapter.selectedPaths.add(entry.path);
            if (kind == 1) {
                adapter.addRecent(entry);
            }
        } else {
            adapter.selectedPaths.remove(entry.path);
            if (kind == 1) {
                adapter.removeRecent(entry);
            }
        }
        if (adapter.selectionListener != null) {
            adapter.selectionListener.run();
        }
    }
}
