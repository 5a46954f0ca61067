package unnamed;

import android.database.Cursor;
import java.util.function.Function;

/** Reads the size in bytes ("_size") of the first row of a content query, or null if unknown. */
public final class SizeQuery implements Function<Cursor, Object> {
    public final int kind;

    public SizeQuery(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int index = cursor.getColumnIndex("_size");
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(index));
    }
}
