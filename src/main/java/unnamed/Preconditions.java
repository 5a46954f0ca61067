package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * Argument and null checks, the display paths of document trees (with walking a tree down a
 * display path), and the base of several small callbacks: a font-loading callback
 * (onSuccess/onFailure) and a window controller (light status bars).
 */
public class Preconditions {
    /** Guards the lookup of the hidden Resources.Theme#rebase() method. */
    public static final Object rebaseLock = new Object();
    public static boolean rebaseLookupDone;
    public static Method rebaseMethod;

    public Preconditions() {
    }

    // ---- callback hooks, overridden by the subclasses ----

    /** Called with the loaded result. */
    public void onSuccess(Object result) {
    }

    /** Called when loading failed. */
    public void onFailure(Throwable error) {
        Log.w("Preconditions", "load failed", error);
    }

    public void reportError(Throwable error) {
        onFailure(error);
    }

    /** The device's downloadable emoji font, or null where no font provider is installed. */
    public static EmojiFontProvider createFontProvider(android.content.Context context) {
        androidx.emoji2.text.FontRequestEmojiCompatConfig config = androidx.emoji2.text.DefaultEmojiCompatConfig.create(context);
        return config == null ? null : new EmojiFontProvider(config);
    }

    public void setLightStatusBars(boolean light) {
    }

    public boolean isLightStatusBars() {
        return false;
    }

    // ---- checks ----

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static int checkArgumentNonnegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkParameter(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static <T> T requireNonNull(T value, String name) {
        checkNotNullParameter(value, name);
        return value;
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    // ---- paths of document trees ----

    /**
     * A path in one form for comparing: trimmed, "\" as "/", no doubled or trailing slashes.
     * Null and blank give "". For example, " /a//b/ " gives "/a/b".
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        String p = path.trim().replace('\\', '/');
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** The display path of a tree (or tree document) uri, as the settings store it; "" for none. */
    public static String displayPathOf(Uri uri) {
        if (uri == null) {
            return "";
        }
        try {
            java.util.List<String> segments = uri.getPathSegments();
            boolean document = isTreeDocument(uri) || (segments.size() == 2 && "document".equals(segments.get(0)));
            String documentId = document
                    ? DocumentsContract.getDocumentId(uri)
                    : DocumentsContract.getTreeDocumentId(uri);
            if (documentId != null) {
                return StorageSettings.toDisplayPath(documentId);
            }
        } catch (Exception e) {
            Log.w("Preconditions", "no document id in " + uri + ": " + e);
        }
        String last = uri.getLastPathSegment();
        return last != null ? last : "";
    }

    public static String displayPath(Uri uri) {
        return displayPathOf(uri);
    }

    private static boolean isTreeDocument(Uri uri) {
        java.util.List<String> segments = uri.getPathSegments();
        return segments.size() >= 4 && "tree".equals(segments.get(0)) && "document".equals(segments.get(2));
    }

    /** The tree uri whose root is the given document of a tree, or null when it has none. */
    public static Uri toTreeUri(Uri documentUri) {
        if (documentUri == null) {
            return null;
        }
        try {
            String documentId = isTreeDocument(documentUri)
                    ? DocumentsContract.getDocumentId(documentUri)
                    : DocumentsContract.getTreeDocumentId(documentUri);
            return DocumentsContract.buildTreeDocumentUri(documentUri.getAuthority(), documentId);
        } catch (Exception e) {
            Log.w("Preconditions", "not a tree uri: " + documentUri + ": " + e);
            return null;
        }
    }

    /** The segments of target below root ("/a", "/a/b/c" gives ["b", "c"]), or null if not below. */
    private static String[] segmentsBelow(String rootPath, String targetPath) {
        String root = normalizePath(rootPath);
        String target = normalizePath(targetPath);
        if (target.equals(root)) {
            return new String[0];
        }
        String prefix = root.endsWith("/") ? root : root + "/";
        String rest;
        if (target.startsWith(prefix)) {
            rest = target.substring(prefix.length());
        } else if (!target.startsWith("/") && !root.isEmpty() && !target.contains(root)) {
            // A path already relative to the root.
            rest = target;
        } else {
            return null;
        }
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    /** The directory of the granted tree at a display path under the root's display path, or null. */
    public static DocumentFile resolvePath(DocumentFile root, String rootPath, String targetPath) {
        if (root == null || targetPath == null) {
            return null;
        }
        String[] segments = segmentsBelow(rootPath, targetPath);
        if (segments == null) {
            return null;
        }
        DocumentFile current = root;
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            DocumentFile next = current.findFile(segment);
            if (next == null || !next.isDirectory()) {
                return null;
            }
            current = next;
        }
        return current;
    }

    /** The document of the tree at a display path under the root's display path, or null. */
    public static DocumentFile findDocument(DocumentFile root, String rootPath, String targetPath) {
        if (root == null || targetPath == null) {
            return null;
        }
        String[] segments = segmentsBelow(rootPath, targetPath);
        if (segments == null) {
            return null;
        }
        DocumentFile current = root;
        for (String segment : segments) {
            if (segment.isEmpty()) {
                continue;
            }
            DocumentFile next = current.findFile(segment);
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }

    /** The display path of a document that lies in the folder at inputPath. */
    public static String relativePath(DocumentFile document, String inputPath) {
        String base = normalizePath(inputPath);
        String name = document != null ? document.getName() : null;
        if (name == null || name.isEmpty()) {
            return base;
        }
        return base.endsWith("/") ? base + name : base + "/" + name;
    }

    /** The name of a document, or the fallback when it has none. */
    public static String getDisplayName(DocumentFile file, String fallback) {
        String name = file != null ? file.getName() : null;
        return name == null || name.trim().isEmpty() ? fallback : name;
    }

    // ---- files ----

    /** Offers the file to the apps that can open it (a chooser), through the app's FileProvider. */
    public static void openWith(Activity activity, File file) {
        if (activity == null || file == null) {
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mime = dot >= 0
                    ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT))
                    : null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime != null ? mime : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "选择打开方式");
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toaster.show(0, activity, "没有可以打开此文件的应用");
        } catch (Exception e) {
            Log.w("Preconditions", "open with failed: " + file, e);
            Toaster.show(0, activity, "无法打开此文件");
        }
    }

    /** Maps a font file read-only into memory, or null when it can't be opened. */
    public static MappedByteBuffer mapFontFile(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
