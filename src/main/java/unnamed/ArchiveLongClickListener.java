package unnamed;

import android.view.View;

/**
 * Long press on a document row of the main screen's picker (mode 1): a selectable entry toggles
 * its check box; any other file entry gets the same action as a click. Folders do not react.
 */
public final class ArchiveLongClickListener implements View.OnLongClickListener {
    public final FilePickerAdapter adapter;
    public final ArchiveEntry2 entry;
    public final BaseViewHolder holder;
    public final int kind;

    public ArchiveLongClickListener(FilePickerAdapter adapter, ArchiveEntry2 entry, BaseViewHolder holder, int kind) {
        this.adapter = adapter;
        this.entry = entry;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (entry == null || entry.isDir) {
            return false;
        }
        View checkBox = holder.itemView.findViewById(com.evbevan.mixia.R.id.cb_selected);
        if (adapter.dirSelectable && adapter.isSelectable(entry) && checkBox instanceof android.widget.CheckBox) {
            ((android.widget.CheckBox) checkBox).toggle();
            return true;
        }
        view.performClick();
        return true;
    }
}
