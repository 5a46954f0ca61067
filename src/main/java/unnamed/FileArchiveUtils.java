package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.TextViewCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * Copies between the app's local folders and Storage Access Framework document trees (the export
 * of an extraction into a picked folder, the staging of a picked folder before compressing), plus
 * a few small helpers the library copies share.
 */
public final class FileArchiveUtils {
    private FileArchiveUtils() {
    }

    /**
     * Copies sourceDir as a new folder (same name, " (n)" added when taken) into the document tree
     * targetUri. Returns (null, the new folder's name, the new folder's URI). progress gets one
     * message per file and can cancel (CancelException).
     */
    public static ApiCallback copyDirectoryToDocument(Context context, File sourceDir, Uri targetUri, ProgressListener progress) throws IOException {
        DocumentFile target = toDocument(context, targetUri);
        if (target == null || !target.isDirectory()) {
            throw new IOException("目标目录不可用");
        }
        String name = uniqueName(target, sourceDir.getName());
        DocumentFile created = target.createDirectory(name);
        if (created == null) {
            throw new IOException("无法创建目录: " + name);
        }
        copyFolderInto(context, sourceDir, created, progress);
        return new ApiCallback(null, created.getName() != null ? created.getName() : name, created.getUri());
    }

    private static void copyFolderInto(Context context, File source, DocumentFile target, ProgressListener progress) throws IOException {
        File[] children = source.listFiles();
        if (children == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (File child : children) {
            if (progress != null && progress.isCancelled()) {
                throw new CancelException();
            }
            if (child.isDirectory()) {
                DocumentFile dir = target.createDirectory(child.getName());
                if (dir == null) {
                    throw new IOException("无法创建目录: " + child.getName());
                }
                copyFolderInto(context, child, dir, progress);
                continue;
            }
            if (progress != null) {
                progress.onMessage("正在复制: " + child.getName());
            }
            DocumentFile file = target.createFile(mimeTypeOf(child.getName()), child.getName());
            if (file == null) {
                throw new IOException("无法创建文件: " + child.getName());
            }
            try (InputStream in = new FileInputStream(child);
                 OutputStream out = resolver.openOutputStream(file.getUri())) {
                if (out == null) {
                    throw new IOException("无法写入: " + child.getName());
                }
                copy(in, out, progress);
            }
        }
    }

    /**
     * Copies a picked document folder (and everything below it) into the local folder target.
     * Returns false when the document is not a folder that can be listed.
     */
    public static boolean copyDocumentTree(Context context, DocumentFile source, File target, ProgressCallback progress) throws IOException {
        if (source == null) {
            return false;
        }
        DocumentFile folder = source;
        Uri uri = source.getUri();
        // A document opened as a single URI cannot be listed; the tree form of the same URI can.
        if (DocumentsContract.isTreeUri(uri)) {
            DocumentFile tree = DocumentFile.fromTreeUri(context, uri);
            if (tree != null) {
                folder = tree;
            }
        }
        if (!folder.isDirectory()) {
            return false;
        }
        if (!target.isDirectory() && !target.mkdirs()) {
            throw new IOException("无法创建目录: " + target);
        }
        copyTree(context, folder, target, progress);
        return true;
    }

    private static void copyTree(Context context, DocumentFile folder, File target, ProgressCallback progress) throws IOException {
        DocumentFile[] children;
        try {
            children = folder.listFiles();
        } catch (UnsupportedOperationException e) {
            throw new IOException("无法读取目录: " + folder.getName(), e);
        }
        ContentResolver resolver = context.getContentResolver();
        for (DocumentFile child : children) {
            if (progress != null && progress.isCancelled()) {
                throw new CancelException();
            }
            String name = safeName(child.getName());
            File out = new File(target, name);
            if (child.isDirectory()) {
                if (!out.isDirectory() && !out.mkdirs()) {
                    throw new IOException("无法创建目录: " + out);
                }
                copyTree(context, child, out, progress);
            } else {
                try (InputStream in = resolver.openInputStream(child.getUri());
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) {
                        throw new IOException("无法读取: " + name);
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (progress != null && progress.isCancelled()) {
                            throw new CancelException();
                        }
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, ProgressListener progress) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (progress != null && progress.isCancelled()) {
                throw new CancelException();
            }
            out.write(buffer, 0, n);
        }
    }

    /** A document for a tree URI or a file:// URI; null when neither. */
    public static DocumentFile toDocument(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return DocumentFile.fromFile(new File(uri.getPath()));
        }
        if (DocumentsContract.isTreeUri(uri)) {
            return DocumentFile.fromTreeUri(context, uri);
        }
        return DocumentFile.fromSingleUri(context, uri);
    }

    private static String uniqueName(DocumentFile parent, String name) {
        if (parent.findFile(name) == null) {
            return name;
        }
        for (int i = 1; ; i++) {
            String candidate = name + " (" + i + ")";
            if (parent.findFile(candidate) == null) {
                return candidate;
            }
        }
    }

    /** A document name usable as a local file name ("/" and NUL replaced; empty or dot names renamed). */
    private static String safeName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return "unnamed";
        }
        return name.replace('/', '_').replace('\0', '_');
    }

    private static String mimeTypeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    /** The value 0..15 of a hex digit (either case); anything else throws. */
    public static int hexDigitValue(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        }
        if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + c);
    }

    /** A colour is light when its luminance is above one half. */
    public static boolean isLightColor(int color) {
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    /** Throws IllegalArgumentException with the formatted message when the condition fails. */
    public static void checkArgument(boolean condition, String message, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(args.length == 0 ? message : String.format(message, args));
        }
    }

    public static void setFirstBaselineToTopHeight(TextView textView, int height) {
        TextViewCompat.setFirstBaselineToTopHeight(textView, height);
    }

    public static void setLastBaselineToBottomHeight(TextView textView, int height) {
        TextViewCompat.setLastBaselineToBottomHeight(textView, height);
    }

    /** Hands an exception no coroutine caught to the context's handler (or the thread's). */
    public static void handleCoroutineException(CoroutineContext context, Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
    }
}
