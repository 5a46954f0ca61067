/*
 * Serves many unrelated callback interfaces from one class. Each instance holds a kind selector
 * and one target object, and most callbacks cast target to the type they need, so an instance is
 * valid only for the callbacks that match what it was built with. The compression callbacks for
 * LZ4, Snappy and LZ77 streams reach private stream methods through callStreamMethod. The other
 * methods handle IME content commits, document cursor parsing, APK copying for icon loading,
 * OkHttp listener factories, task submission and a Retrofit announcements request.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.evbevan.mixia.model.ApiResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.EventListener;

import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.AbstractLZ77CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;
import org.apache.commons.compress.utils.ByteUtils;

/**
 * Multi-purpose callback; {@code kind} selects which behaviour an instance serves.
 */
public final class CallbackAdapter implements ByteUtils.ByteSupplier, IconCallback, CursorHandler, LZ77Compressor.Callback, InputConnectionCompat.OnCommitContentListener, RequestHandler, RenameCallback, EventListener.Factory, retrofit2.Callback {
    /**
     * Only accept, readCursor and getAsByte read this to pick a branch; the other callbacks ignore
     * it.
     */
    public final int kind;

    /**
     * Its type depends on the callback served: a View, compression stream, Runnable, cached value,
     * listener, map, String, DocumentFile, TaskBundle or ActivityHolder. A mismatch fails with
     * ClassCastException at the cast.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Turns an IME commit into a ContentInfoCompat and offers it to the target View. It returns
     * true only when the view consumed everything, because performReceiveContent returns the
     * unconsumed remainder, or null when nothing is left.
     */
    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int flags, Bundle opts) {
        View inputConnection = (View) this.target;
        // On API 25 and later with the read-grant flag set, permission must be obtained before the
        // URI can be read, so a failed request rejects the commit. The unwrapped platform info is
        // then added to the extras.
        if (Build.VERSION.SDK_INT >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfoCompat.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfoCompatApi25 = (InputContentInfo) inputContentInfoCompat.unwrap();
            // Copies the caller's Bundle so that adding the extra leaves the Bundle passed in
            // unchanged; a null Bundle becomes an empty one.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoCompatApi25);
        }
        InputContentInfoCompat impl = inputContentInfoCompat;
        // Wraps the content URI in a one-item ClipData whose description is taken from the content
        // info.
        ClipData clipData = new ClipData(impl.getDescription(), new ClipData.Item(impl.getContentUri()));
        // The builder picks the platform form itself.
        ContentInfoCompat.Builder clipDataBuilder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        clipDataBuilder.setLinkUri(impl.getLinkUri());
        clipDataBuilder.setExtras(opts);
        return ViewCompat.performReceiveContent(inputConnection, clipDataBuilder.build()) == null;
    }

    /**
     * Kind 4 hands each LZ77 block to a BlockLZ4CompressorOutputStream target; every other kind
     * expects the target to be a SnappyCompressorOutputStream.
     */
    @Override
    public void accept(LZ77Compressor.Block block) throws IOException {
        switch (kind) {
            case 4:
                callStreamMethod(BlockLZ4CompressorOutputStream.class, this.target, "lambda$new$0", LZ77Compressor.Block.class, block);
                return;
            default:
                callStreamMethod(SnappyCompressorOutputStream.class, this.target, "lambda$new$0", LZ77Compressor.Block.class, block);
                return;

        }
    }

    /**
     * Ignores both files and only runs the target Runnable; a null target makes this a no-op.
     */
    @Override
    public void onRenamed(File oldFile, File newFile) {
        Runnable onDone = (Runnable) this.target;
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Returns the same target for every key; the cast fails if target is not a CachedValue.
     */
    @Override
    public Object provide(RequestKey requestKey) {
        return (CachedValue) this.target;
    }

    @Override
    public EventListener create(Call call) {
        // The same listener serves every call.
        return (EventListener) this.target;
    }

    /**
     * Kind 3 takes a display name from the first row of the cursor. Every other kind adds one
     * entry per document row to the target map.
     */
    @Override
    public Object readCursor(Cursor cursor) {
        switch (kind) {
            // Example: a first row whose _display_name is blank, such as "  ", returns the
            // fallback. A null cursor, an empty cursor or a missing column returns it too.
            case 3:
                String fallback = (String) this.target;
                if (cursor == null || !cursor.moveToFirst()) {
                    return fallback;
                }
                int nameIndex = cursor.getColumnIndex("_display_name");
                if (nameIndex >= 0) {
                    String realName = cursor.getString(nameIndex);
                    if (realName != null && !realName.trim().isEmpty()) {
                        fallback = realName;
                    }
                }
                return fallback;
            default:
                // Rows are keyed by document_id. Rows without a non-blank id are skipped, and a
                // repeated id overwrites the earlier entry. The map is changed in place and also
                // returned.
                HashMap<String, DocumentEntry> map = (HashMap<String, DocumentEntry>) this.target;
                if (cursor != null) {
                    int documentIdIndex = cursor.getColumnIndex("document_id");
                    int displayNameIndex = cursor.getColumnIndex("_display_name");
                    int mimeTypeIndex = cursor.getColumnIndex("mime_type");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    int lastModifiedIndex = cursor.getColumnIndex("last_modified");
                    // A fresh cursor starts before its first row, so moveToNext visits every row
                    // from the beginning.
                    while (cursor.moveToNext()) {
                        String documentId = null;
                        if (documentIdIndex >= 0 && !cursor.isNull(documentIdIndex)) {
                            documentId = cursor.getString(documentIdIndex);
                        }
                        if (documentId != null && !documentId.trim().isEmpty()) {
                            String mimeType = null;
                            if (mimeTypeIndex >= 0 && !cursor.isNull(mimeTypeIndex)) {
                                mimeType = cursor.getString(mimeTypeIndex);
                            }
                            String displayName = null;
                            if (displayNameIndex >= 0 && !cursor.isNull(displayNameIndex)) {
                                displayName = cursor.getString(displayNameIndex);
                            }
                            // A row counts as a directory only when its MIME type is the document
                            // directory type; a null MIME type counts as a file.
                            boolean isDirectory = "vnd.android.document/directory".equals(mimeType);
                            long size = 0;
                            if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                                // Negative values are clamped to 0, as are missing or null
                                // columns; for example, a _size of -1 becomes 0. The same holds
                                // for last_modified.
                                size = Math.max(0L, cursor.getLong(sizeIndex));
                            }
                            long lastModified = 0;
                            if (lastModifiedIndex >= 0 && !cursor.isNull(lastModifiedIndex)) {
                                lastModified = Math.max(0L, cursor.getLong(lastModifiedIndex));
                            }
                            map.put(documentId, new DocumentEntry(displayName, isDirectory, size, lastModified));
                        }
                    }
                }
                return map;
        }
    }

    /**
     * Returns the APK source as a local file, copying it into a temp file unless it already is a plain file.
     */
    @Override
    public IconSource prepareSource(Context context) throws IOException {
        DocumentFile source = (DocumentFile) this.target;
        Uri sourceContentUri = source.getUri();
        // A file: URI that points at an existing regular file is used in place, and no cache
        // folder is passed with it. Any other source is copied.
        if ("file".equalsIgnoreCase(sourceContentUri.getScheme())) {
            String path = sourceContentUri.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    return new IconSource(file, 3, null);
                }
            }
        }
        // The copy goes into a fresh cache folder, which is returned in IconSource along with the
        // file.
        File iconParentFolder = ApkIconLoader.createCacheDir(context, "apk_icon_uri_");
        String displayName = source.getName();
        String tempFilePrefix = "apk_icon_";
        String tempFileSuffix = ".apk";
        // Example: the name "App.XAPK" lower-cases to end with .xapk and keeps that suffix. A null
        // name or an unrecognised ending falls back to .apk.
        if (displayName != null) {
            String lower = displayName.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".xapk")) {
                tempFileSuffix = ".xapk";
            } else if (lower.endsWith(".apks")) {
                tempFileSuffix = ".apks";
            } else if (lower.endsWith(".apk.1")) {
                tempFileSuffix = ".apk.1";
            }
        }
        File tempFile = File.createTempFile(tempFilePrefix, tempFileSuffix, iconParentFolder);
        // try-with-resources closes all three streams even when the copy fails. A failure
        // propagates as IOException, and nothing here deletes the partly written temp file.
        try (
                InputStream inputStream = ContextUtils.openInputStream(context, sourceContentUri, "copy APK icon source");
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 65536);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile), 65536)
        ) {
            byte[] buffer = new byte[65536];
            // Copies in 64 KB chunks until read returns -1 at the end of the stream.
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        }
        return new IconSource(tempFile, 3, iconParentFolder);
    }

    /**
     * Unpacks the TaskBundle target and submits a FetchTask to the controller's executor. The task
     * carries the controller, the id, the stored callback and the result callback passed in.
     */
    public void execute(ResultCallback2 resultCallback) {
        TaskBundle taskBundle = (TaskBundle) this.target;
        ActionController actionController = taskBundle.controller;
        Callback2 callback2 = taskBundle.callback;
        long id = taskBundle.id;
        actionController.executor.execute(new FetchTask(actionController, id, callback2, resultCallback));
    }

    /**
     * Supplies one byte by calling the target stream's private readOneByte. Kind 0 expects an LZ77
     * input stream, kind 6 a framed LZ4 stream, and any other kind a framed Snappy stream.
     */
    @Override
    public int getAsByte() throws IOException {
        switch (this.kind) {
            case 0:
                return (Integer) callStreamMethod(AbstractLZ77CompressorInputStream.class, this.target, "readOneByte", null, null);
            case 6:
                return (Integer) callStreamMethod(FramedLZ4CompressorInputStream.class, this.target, "readOneByte", null, null);
            default:
                return (Integer) callStreamMethod(FramedSnappyCompressorInputStream.class, this.target, "readOneByte", null, null);
        }
    }

    /**
     * Kind 5: the announcement list arrived. A successful, non-empty list is handed to the
     * activity on the UI thread (CopyRunnable 16), which leaves out the ignored ones.
     */
    @Override
    public void onResponse(retrofit2.Call call, retrofit2.Response response) {
        ActivityHolder holder = (ActivityHolder) this.target;
        Object body = response.body();
        // A non-2xx status, a null body or an ApiResponse that reports failure all stop here with
        // only a log line. The body must be an ApiResponse, or the cast fails.
        if (!response.isSuccessful() || body == null || !((ApiResponse) body).isSuccess()) {
            Log.w("MainActivity", "Announcements request failed: HTTP " + response.code());
            return;
        }
        Object announcements = ((ApiResponse) body).getData();
        // Anything other than a non-empty List is dropped silently. runOnUiThread posts delivery
        // to the activity's main thread.
        if (announcements instanceof java.util.List && !((java.util.List) announcements).isEmpty()) {
            holder.activity.runOnUiThread(new CopyRunnable(holder, 16, announcements));
        }
    }

    /**
     * Failures are only logged, and nothing is posted to the activity.
     */
    @Override
    public void onFailure(retrofit2.Call call, Throwable t) {
        Log.w("MainActivity", "Announcements request failed: " + t.getMessage());
    }

    /**
     * The stream's own block/byte callback is private to it, so it is reached by reflection. An
     * IOException it throws is passed on as it is.
     */
    public static Object callStreamMethod(Class<?> owner, Object stream, String name, Class<?> argType, Object arg) throws IOException {
        try {
            // A null argType picks the no-argument method and ignores arg. Otherwise the lookup
            // wants a one-parameter method of exactly that type, declared on owner itself and not
            // inherited.
            java.lang.reflect.Method method = argType == null
                    ? owner.getDeclaredMethod(name)
                    : owner.getDeclaredMethod(name, argType);
            // setAccessible is required because the target method is private. The lookup is
            // repeated on every call, with no caching.
            method.setAccessible(true);
            return argType == null ? method.invoke(stream) : method.invoke(stream, arg);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the exception thrown by the invoked method: IOException and RuntimeException
            // are rethrown as they are, and anything else, such as an Error, is wrapped in
            // IOException.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) throw (IOException) cause;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new IOException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IOException("stream callback unavailable: " + name, e);
        }
    }
}
