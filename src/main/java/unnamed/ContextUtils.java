package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

/**
 * Opening content URIs with one failure type (UriAccessException, which names the operation), and
 * the resource helpers the copied AppCompat code calls.
 */
public final class ContextUtils {
    private static final String TAG = "ContextUtils";

    private ContextUtils() {
    }

    /** Opens the URI for reading; a null stream, a refusal or a missing document is a UriAccessException. */
    public static InputStream openUriStream(Context context, Uri uri, String operation) throws UriAccessException {
        InputStream stream;
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, operation + ": cannot open " + uri, e);
            throw new UriAccessException(uri, operation, e);
        }
        if (stream == null) {
            throw new UriAccessException(uri, operation, null);
        }
        return stream;
    }

    /** openUriStream for callers that pass on only IOException: the UriAccessException comes as its cause. */
    public static InputStream openInputStream(Context context, Uri uri, String operation) throws IOException {
        try {
            return openUriStream(context, uri, operation);
        } catch (UriAccessException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Opens the URI's file descriptor read-only, with the same failure rule as openUriStream. */
    public static ParcelFileDescriptor openFileDescriptor(Context context, Uri uri, String operation) throws UriAccessException {
        ParcelFileDescriptor descriptor;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, operation + ": cannot open descriptor of " + uri, e);
            throw new UriAccessException(uri, operation, e);
        }
        if (descriptor == null) {
            throw new UriAccessException(uri, operation, null);
        }
        return descriptor;
    }

    /**
     * Queries the URI and hands the first row to reader; an empty result or any failure gives
     * defaultValue (the failure is logged under the operation's name).
     */
    public static Object queryWith(Context context, Uri uri, String[] projection, String operation, Object defaultValue,
                                   Function<Cursor, Object> reader) {
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Object value = reader.apply(cursor);
                return value != null ? value : defaultValue;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, operation + ": query failed for " + uri, e);
        }
        return defaultValue;
    }

    /** The children of a document folder; none when the provider refuses or fails. */
    public static DocumentFile[] listChildren(DocumentFile folder, String operation) {
        if (folder == null) {
            return new DocumentFile[0];
        }
        try {
            DocumentFile[] children = folder.listFiles();
            return children != null ? children : new DocumentFile[0];
        } catch (RuntimeException e) {
            Log.w(TAG, operation + ": cannot list " + folder.getUri(), e);
            return new DocumentFile[0];
        }
    }

    /** The drawable of id in the given theme, loaded through the resources of the drawable context. */
    public static Drawable getDrawable(Context context, Context drawableContext, int id, Resources.Theme theme) {
        Context source = drawableContext != null ? drawableContext : context;
        return source.getResources().getDrawable(id, theme);
    }

    /**
     * Applies the system's font weight adjustment (API 31+, the "bold text" setting) to the
     * typeface; null when there is nothing to adjust.
     */
    public static Typeface adjustTypeface(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT < 31 || typeface == null) {
            return null;
        }
        int adjustment = configuration.fontWeightAdjustment;
        if (adjustment == Integer.MAX_VALUE || adjustment == 0) {
            return null;
        }
        int weight = Math.min(Math.max(typeface.getWeight() + adjustment, 1), 1000);
        return Typeface.create(typeface, weight, typeface.isItalic());
    }
}
