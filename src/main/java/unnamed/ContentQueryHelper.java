/*
 * Forwards a content query to ContentResolver.query, casting the untyped cancellation argument to
 * CancellationSignal, so a non-null argument of another type throws ClassCastException.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

public abstract class ContentQueryHelper {
	public static Cursor query(ContentResolver cr, Uri uri,
							   String[] columns, String selection,
							   String[] selectionArgs, String sortOrder2, Object cancellationSignal) {
		return cr.query(uri, columns, selection, selectionArgs, sortOrder2, (CancellationSignal)cancellationSignal);
	}
}
