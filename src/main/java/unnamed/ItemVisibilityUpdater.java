/*
 * Applies the sort option in holders[0] to the adapter in items[0]. It then shows itemView only
 * when the adapter has no items, and otherwise removes that view from layout with GONE. All three
 * modes do the same, and the arrays are read by reference at run time.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public final class ItemVisibilityUpdater implements Runnable {
    public final int mode;
    public final FilePickerAdapter[] items;
    public final SortOption[] holders;
    public final TextView itemView;

    public ItemVisibilityUpdater(FilePickerAdapter[] items, SortOption[] holders, TextView itemView, int mode){
        this.mode = mode;
        this.items = items;
        this.holders = holders;
        this.itemView = itemView;
    }

    @Override
    public final void run() {
        int gone = View.GONE;
        switch (this.mode) {
            case 0:
                this.items[0].setSortOrder(this.holders[0]);
                // The count is read after setSortOrder returns, so the visibility matches the list
                // as it stands after the sort call.
                this.itemView.setVisibility(this.items[0].getItemCount() == 0 ? View.VISIBLE : gone);
                break;
            case 1:
                this.items[0].setSortOrder(this.holders[0]);
                this.itemView.setVisibility(this.items[0].getItemCount() == 0 ? View.VISIBLE : gone);
                break;
            default:
                this.items[0].setSortOrder(this.holders[0]);
                this.itemView.setVisibility(this.items[0].getItemCount() == 0 ? View.VISIBLE : gone);
                break;
        }
    }
}
