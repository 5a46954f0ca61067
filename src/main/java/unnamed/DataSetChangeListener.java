package unnamed;

import android.database.DataSetObserver;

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
        // Kind 0 targets an ObservingAdapter; every other kind targets a ListPopup.
        switch (kind) {
            default: {
                ListPopup dialog = (ListPopup) target;
                // Showing again only while already visible keeps a data change from opening a
                // hidden popup.
                if (dialog.popup.isShowing()) {
                    dialog.show();
                }
                return;
            }
            case 0: {
                ObservingAdapter adapter = (ObservingAdapter) target;
                // The flag is set before notifying, so observers read the new state.
                adapter.dataValid = true;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onInvalidated() {
        // Invalidated data closes the popup rather than showing stale rows.
        if (kind != 0) {
            ((ListPopup) target).dismiss();
            return;
        }
        ObservingAdapter adapter = (ObservingAdapter) target;
        adapter.dataValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
