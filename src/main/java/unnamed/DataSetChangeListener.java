/*
 * Relays data-set change and invalidation events to either a BaseCursorAdapter or a
 * ListPopupWindow, chosen by kind. The target is cast to the matching type on each event, so a
 * mismatched pair fails with ClassCastException.
 */
package unnamed;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;

public final class DataSetChangeListener extends DataSetObserver {
    public final int kind;
    public final Object target;

    public DataSetChangeListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged() {
        // Kind 0 targets a BaseCursorAdapter; every other kind targets a ListPopupWindow.
        switch (kind) {
            default: {
                ListPopupWindow dialog = (ListPopupWindow) target;
                // A hidden popup stays hidden; a showing one is shown again so it updates for the
                // changed data.
                if (dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }
            case 0: {
                BaseCursorAdapter adapter = (BaseCursorAdapter) target;
                // The valid flag is set before notifying, so the adapter's observers treat the new
                // data as usable.
                adapter.dataValid = true;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onInvalidated() {
        if (kind != 0) {
            ((ListPopupWindow) target).dismiss();
            return;
        }
        BaseCursorAdapter adapter = (BaseCursorAdapter) target;
        adapter.dataValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
