package unnamed;

import android.database.Cursor;
import java.util.function.Function;

/**
 * Reads one value from the first row of a content query: the display name (kinds 1 and 12), or the
 * size in bytes (kind 4 and others) as a Long. A missing or null column gives null, so the query's
 * fallback is used.
 */
public final class QueryCallback implements Function<Cursor, Object> {
    public final int kind;

    public QueryCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        switch (this.kind) {
            case 1:
            case 12: {
                int index = cursor.getColumnIndex("_display_name");
                if (index < 0 || cursor.isNull(index)) {
                    return null;
                }
                return cursor.getString(index);
            }
            default: {
                int index = cursor.getColumnIndex("_size");
                if (index < 0 || cursor.isNull(index)) {
                    return null;
                }
                return Long.valueOf(cursor.getLong(index));
            }
        }
    }
}
