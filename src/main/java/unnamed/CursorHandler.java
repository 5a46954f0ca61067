package unnamed;

import android.database.Cursor;

import java.util.function.Function;

/**
 * Reads the result of a content-resolver query; the cursor may be null when the query failed. It
 * is the Function that DocumentUtils.queryValue applies to the cursor.
 */
public interface CursorHandler extends Function<Cursor, Object> {
    Object readCursor(Cursor cursor);

    @Override
    default Object apply(Cursor cursor) {
        return readCursor(cursor);
    }
}
