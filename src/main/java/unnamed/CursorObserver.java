/*
 * Content observer that refreshes a BaseCursorAdapter's cursor when the observed data changes. It
 * stores the requery result in the adapter's dataValid flag.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public final class CursorObserver extends ContentObserver {
    public final BaseCursorAdapter loader;

    public CursorObserver(BaseCursorAdapter loader) {
        // new Handler() binds to the Looper of the constructing thread, so onChange runs on that
        // thread and construction needs a thread with a Looper.
        super(new Handler());
        this.loader = loader;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // requery the cursor when auto-requery is enabled and the cursor is still open
        BaseCursorAdapter adapter = this.loader;
        if (adapter.autoRequery) {
            Cursor cursor = adapter.cursor;
            if (cursor != null && !cursor.isClosed()) {
                // requery returns false when it fails, which marks the adapter's data invalid.
                adapter.dataValid = adapter.cursor.requery();
            }
        }
    }
}
