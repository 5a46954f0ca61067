package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Storage Access Framework helpers: listing, streams and single-value queries on document URIs,
 * each logging its failures under the operation name the caller gives; plus the built-in picker's
 * file search.
 */
public class DocumentUtils {
    public static final String TAG = "DocumentUtils";
    /** A search stops collecting after this many matches and reports itself truncated. */
    public static final int SEARCH_LIMIT = 2000;

    public static void logFailure(String operation, Uri uri, Throwable error) {
        Log.w(TAG, operation + " failed: " + uri, error);
    }

    public static void logDocumentFailure(String operation, Uri uri, Throwable error) {
        logFailure(operation, uri, error);
    }

    public static void logError(String operation, Uri uri, Throwable error) {
        logFailure(operation, uri, error);
    }

    /** The children of a document folder; empty (never null) when it cannot be listed. */
    public static DocumentFile[] listChildren(DocumentFile folder, String operation) {
        if (folder == null) {
            return new DocumentFile[0];
        }
        try {
            DocumentFile[] children = folder.listFiles();
            return children != null ? children : new DocumentFile[0];
        } catch (Exception e) {
            logFailure(operation, folder.getUri(), e);
            return new DocumentFile[0];
        }
    }

    /**
     * Lists a document folder for the tree picker: its children as ArchiveEntry2, folders first,
     * then by name. A missing grant gives a DENIED result, any other failure a FAILURE.
     */
    public static LoadResult2 loadDocument(Context context, DocumentFile folder) {
        if (folder == null) {
            return LoadResult2.failure("目录不存在");
        }
        try {
            DocumentFile[] children = folder.listFiles();
            ArrayList<ArchiveEntry2> entries = new ArrayList<>();
            if (children != null) {
                for (DocumentFile child : children) {
                    if (child != null && child.getName() != null) {
                        entries.add(new ArchiveEntry2(child, folder, null, null));
                    }
                }
            }
            Collections.sort(entries, (a, b) -> {
                if (a.directory != b.directory) {
                    return a.directory ? -1 : 1;
                }
                return a.name.compareToIgnoreCase(b.name);
            });
            return LoadResult2.of(entries);
        } catch (SecurityException e) {
            logFailure("load document folder", folder.getUri(), e);
            return new LoadResult2(null, LoadResult2.DENIED, e.getMessage());
        } catch (Exception e) {
            logFailure("load document folder", folder.getUri(), e);
            return LoadResult2.failure(e.getMessage() != null ? e.getMessage() : "读取目录失败");
        }
    }

    public static InputStream openInputStream(Context context, Uri uri, String operation) throws IOException {
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (IOException | RuntimeException e) {
            logFailure(operation, uri, e);
            throw e;
        }
        if (in == null) {
            FileNotFoundException missing = new FileNotFoundException("无法打开文件: " + uri);
            logFailure(operation, uri, missing);
            throw missing;
        }
        return in;
    }

    public static InputStream openStream(Context context, Uri uri, String operation) throws IOException {
        return openInputStream(context, uri, operation);
    }

    /**
     * Queries uri and hands the first row to reader. Returns fallback when the query fails, finds
     * no row, or reader returns null.
     */
    public static Object queryValue(Context context, Uri uri, String[] projection, String operation,
                                    Object fallback, Function<Cursor, Object> reader) {
        if (uri == null) {
            return fallback;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return fallback;
            }
            Object value = reader.apply(cursor);
            return value != null ? value : fallback;
        } catch (Exception e) {
            logFailure(operation, uri, e);
            return fallback;
        }
    }

    public static Object queryDisplayName(Context context, Uri uri, String[] projection, String operation,
                                          Object fallback, Function<Cursor, Object> reader) {
        return queryValue(context, uri, projection != null ? projection : new String[]{"_display_name"},
                operation, fallback, reader);
    }

    public static String formatTime(long millis) {
        if (millis <= 0) {
            return "";
        }
        // Server times may come in seconds.
        long ms = millis < 100000000000L ? millis * 1000L : millis;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    /** Shows a feedback status ("pending", "processing", "replied", "closed") as a coloured label. */
    public static void bindStatus(Context context, android.widget.TextView view, String status) {
        if (view == null) {
            return;
        }
        String key = status == null ? "" : status.trim().toLowerCase(Locale.ROOT);
        String label;
        int color;
        switch (key) {
            case "pending":
            case "open":
            case "new":
                label = "待处理";
                color = com.evbevan.mixia.R.color.text_secondary;
                break;
            case "processing":
            case "in_progress":
                label = "处理中";
                color = com.evbevan.mixia.R.color.blue_primary;
                break;
            case "replied":
            case "resolved":
            case "done":
                label = "已回复";
                color = com.evbevan.mixia.R.color.green_primary;
                break;
            case "closed":
                label = "已关闭";
                color = com.evbevan.mixia.R.color.text_hint;
                break;
            default:
                label = status == null || status.trim().isEmpty() ? "待处理" : status.trim();
                color = com.evbevan.mixia.R.color.text_secondary;
                break;
        }
        view.setText(label);
        view.setTextColor(ColorUtils.getColor(context, color));
    }

    /**
     * A server time for display: epoch seconds or milliseconds become "yyyy-MM-dd HH:mm", a date
     * text keeps its date and minutes ("2024-05-01 12:30:45" gives "2024-05-01 12:30").
     */
    public static String formatTime(String time) {
        if (time == null || time.trim().isEmpty()) {
            return "";
        }
        String value = time.trim();
        if (value.matches("\\d+")) {
            try {
                return formatTime(Long.parseLong(value));
            } catch (NumberFormatException ignored) {
                return value;
            }
        }
        String text = value.replace('T', ' ');
        return text.length() > 16 && text.charAt(4) == '-' ? text.substring(0, 16) : text;
    }

    /** file's path below base, "/"-separated; its absolute path when it is not below base. */
    public static String relativePath(File base, File file) {
        if (file == null) {
            return "";
        }
        if (base == null) {
            return file.getAbsolutePath();
        }
        String basePath = base.getAbsolutePath();
        String path = file.getAbsolutePath();
        if (path.equals(basePath)) {
            return "";
        }
        String prefix = basePath.endsWith("/") ? basePath : basePath + "/";
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }

    /**
     * Lists root, or, with a non-blank query, searches below it for names containing the query
     * (case-insensitive). Folders are always candidates, files only with includeFiles; filter
     * (a FileFilter) narrows the candidates further. keepGoing (a BooleanSupplier) is asked
     * before each folder, so a superseded search stops early. Returns a FileListResult that says
     * whether SEARCH_LIMIT cut the list short.
     */
    public static FileListResult processFile(File root, String query, boolean includeFiles, Object filter, Object keepGoing) {
        ArrayList<File> found = new ArrayList<>();
        if (root == null || !root.isDirectory()) {
            return new FileListResult(found, false);
        }
        FileFilter fileFilter = filter instanceof FileFilter ? (FileFilter) filter : null;
        BooleanSupplier go = keepGoing instanceof BooleanSupplier ? (BooleanSupplier) keepGoing : null;
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        boolean truncated = false;
        if (needle.isEmpty()) {
            File[] children = root.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (accept(child, includeFiles, fileFilter)) {
                        found.add(child);
                    }
                }
            }
        } else {
            ArrayDeque<File> pending = new ArrayDeque<>();
            pending.add(root);
            search:
            while (!pending.isEmpty()) {
                if (go != null && !go.getAsBoolean()) {
                    break;
                }
                File[] children = pending.poll().listFiles();
                if (children == null) {
                    continue;
                }
                for (File child : children) {
                    if (child.isDirectory()) {
                        pending.add(child);
                    }
                    if (accept(child, includeFiles, fileFilter)
                            && child.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                        if (found.size() >= SEARCH_LIMIT) {
                            truncated = true;
                            break search;
                        }
                        found.add(child);
                    }
                }
            }
        }
        Collections.sort(found, new SortComparator(15));
        return new FileListResult(found, truncated);
    }

    /**
     * The document-tree counterpart of processFile: searches below root (shown as rootPath) for
     * names containing query, or lists root when the query is blank. Entries are ArchiveEntry2
     * whose path is relative to root. filter (an IndexedAction) and keepGoing work as there.
     */
    public static FileListResult openDocument(Context context, DocumentFile root, String rootPath, String query,
                                              boolean includeFiles, Object filter, Object keepGoing) {
        ArrayList<ArchiveEntry2> found = new ArrayList<>();
        if (root == null) {
            return new FileListResult(found, false);
        }
        IndexedAction nameFilter = filter instanceof IndexedAction ? (IndexedAction) filter : null;
        BooleanSupplier go = keepGoing instanceof BooleanSupplier ? (BooleanSupplier) keepGoing : null;
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        boolean truncated = false;
        ArrayDeque<Object[]> pending = new ArrayDeque<>();
        pending.add(new Object[]{root, ""});
        search:
        while (!pending.isEmpty()) {
            if (go != null && !go.getAsBoolean()) {
                break;
            }
            Object[] next = pending.poll();
            DocumentFile folder = (DocumentFile) next[0];
            String folderPath = (String) next[1];
            for (DocumentFile child : listChildren(folder, "search document tree")) {
                String name = child.getName();
                if (name == null) {
                    continue;
                }
                boolean directory = child.isDirectory();
                if (directory && !needle.isEmpty()) {
                    pending.add(new Object[]{child, folderPath.isEmpty() ? name : folderPath + "/" + name});
                }
                if ((!includeFiles && !directory) || (nameFilter != null && !nameFilter.acceptName(name, directory))) {
                    continue;
                }
                if (!needle.isEmpty() && !name.toLowerCase(Locale.getDefault()).contains(needle)) {
                    continue;
                }
                if (found.size() >= SEARCH_LIMIT) {
                    truncated = true;
                    break search;
                }
                found.add(new ArchiveEntry2(child, folder, folderPath, null));
            }
        }
        return new FileListResult(found, truncated);
    }

    private static boolean accept(File file, boolean includeFiles, FileFilter filter) {
        if (!includeFiles && !file.isDirectory()) {
            return false;
        }
        return filter == null || filter.accept(file);
    }
}
