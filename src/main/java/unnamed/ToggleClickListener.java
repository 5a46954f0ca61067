package unnamed;

import android.view.View;

/**
 * The select-all button of a document-tree result list: only in selection mode, selects every
 * entry, or clears the selection when all are selected.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final boolean[] selectionMode;
    public final int kind;
    public final FilePickerAdapter[] adapterRef;

    public ToggleClickListener(boolean[] selectionMode, int kind, FilePickerAdapter[] adapterRef) {
        this.selectionMode = selectionMode;
        this.kind = kind;
        this.adapterRef = adapterRef;
    }

    @Override
    public void onClick(View view) {
        FilePickerAdapter adapter = this.adapterRef[0];
        if (adapter == null || !this.selectionMode[0]) {
            return;
        }
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }
    }
}
