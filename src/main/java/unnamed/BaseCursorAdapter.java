package unnamed;

import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * List adapter over a cursor: the cursor, whether its data is valid, and whether a content change
 * requeries it.
 */
public abstract class BaseCursorAdapter extends BaseAdapter {
    public boolean autoRequery;
    public Cursor cursor;
    public boolean dataValid;
}
