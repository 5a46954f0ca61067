package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the app's list adapters (pickers, password list). */
public abstract class ArchiveItem extends RecyclerView.Adapter<BaseViewHolder> {
    /** Redraws every row from the adapter's current data. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
