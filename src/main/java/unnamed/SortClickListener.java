package unnamed;

import android.view.View;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;

/**
 * The sort button of a picker: opens the sort sheet. The chosen order goes into sortOrder[0] (and
 * the preferences), the button shows it, and onChanged re-sorts the list.
 */
public final class SortClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final SortOption[] sortOrder;
    public final TextView button;
    public final Runnable onChanged;
    public final int kind;

    public SortClickListener(MainActivity activity, SortOption[] sortOrder, TextView button, Runnable onChanged, int kind) {
        this.activity = activity;
        this.sortOrder = sortOrder;
        this.button = button;
        this.onChanged = onChanged;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SortOption current = this.sortOrder[0] != null ? this.sortOrder[0] : SortOption.defaults();
        ApkInstallUtils.showSortDialog(this.activity, current,
                new ItemViewHolder(this.activity, this.sortOrder, this.button, this.onChanged, this.kind));
    }
}
