package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Recently used folders of the built-in pickers, kept as JSON in the preferences
 * "picker_recent_folders": plain folders by path, document-tree folders per granted root by
 * document URI with their display path. The newest comes first; at most MAX_RECENTS are kept.
 */
public final class FileOps {
    public static final Gson GSON = new Gson();
    public static final String PREFS = "picker_recent_folders";
    public static final String LOCAL_KEY = "local_recent";
    public static final String SAF_KEY_PREFIX = "saf_recent_";
    public static final int MAX_RECENTS = 10;

    private FileOps() {
    }

    /** A comparable key of a folder: its canonical path, or the absolute one if that fails. */
    public static String pathKey(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
            return file.getAbsolutePath();
        }
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<String[]> readList(Context context, String key) {
        String json = prefs(context).getString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<String[]> list = GSON.fromJson(json, new TypeToken<List<String[]>>() { }.getType());
            return list != null ? list : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** Puts the record first, drops older records with the same first value and trims the list. */
    public static void pushRecord(Context context, String key, String[] record) {
        List<String[]> list = readList(context, key);
        Iterator<String[]> it = list.iterator();
        while (it.hasNext()) {
            String[] old = it.next();
            if (old == null || old.length == 0 || record[0].equals(old[0])) {
                it.remove();
            }
        }
        list.add(0, record);
        while (list.size() > MAX_RECENTS) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(key, GSON.toJson(list)).apply();
    }

    public static void addRecentFolder(Context context, File folder) {
        if (folder == null) {
            return;
        }
        pushRecord(context, LOCAL_KEY, new String[]{folder.getAbsolutePath()});
    }

    /** A folder picked from the recent list moves to the front again. */
    public static void persistAccess(Context context, File folder) {
        addRecentFolder(context, folder);
    }

    public static void ensureAccess(Context context, File folder) {
        addRecentFolder(context, folder);
    }

    public static void openFolder(Context context, File folder) {
        addRecentFolder(context, folder);
    }

    /** Recent plain folders that still exist below root (or anywhere, when root is null). */
    public static List<File> recentFolders(Context context, File root) {
        ArrayList<File> result = new ArrayList<>();
        String rootKey = pathKey(root);
        for (String[] record : readList(context, LOCAL_KEY)) {
            if (record == null || record.length == 0 || record[0] == null) {
                continue;
            }
            File folder = new File(record[0]);
            String key = pathKey(folder);
            if (!folder.isDirectory() || !folder.canRead()) {
                continue;
            }
            if (rootKey != null && !(key.equals(rootKey) || key.startsWith(rootKey + File.separator))) {
                continue;
            }
            result.add(folder);
        }
        return result;
    }

    public static List<File> listRecent(Context context, File root) {
        return recentFolders(context, root);
    }

    public static String safKey(Uri rootUri) {
        return SAF_KEY_PREFIX + (rootUri != null ? rootUri.toString() : "");
    }

    public static void addRecentSafFolder(Context context, Uri rootUri, String rootName, DocumentFile folder, String displayPath) {
        if (folder == null || folder.getUri() == null) {
            return;
        }
        String path = displayPath;
        if (path == null || path.trim().isEmpty()) {
            path = SafPaths.childPath(folder, rootName);
        }
        pushRecord(context, safKey(rootUri), new String[]{folder.getUri().toString(), path});
    }

    public static void rememberFolder(Context context, Uri rootUri, String rootName, DocumentFile folder, String displayPath) {
        addRecentSafFolder(context, rootUri, rootName, folder, displayPath);
    }

    public static void openDocumentFolder(Context context, Uri rootUri, String rootName, DocumentFile folder, String displayPath) {
        addRecentSafFolder(context, rootUri, rootName, folder, displayPath);
    }

    public static void saveSelection(Context context, Uri rootUri, String rootName, DocumentFile folder, String displayPath) {
        addRecentSafFolder(context, rootUri, rootName, folder, displayPath);
    }

    public static void rememberChoice(Context context, Uri rootUri, String rootName, DocumentFile folder, String displayPath) {
        addRecentSafFolder(context, rootUri, rootName, folder, displayPath);
    }

    /**
     * The recent document-tree folders of the main screen's picker as ArchiveEntry2 rows: each
     * keeps its recorded path (the selection key) and shows it as its label.
     */
    public static List<ArchiveEntry2> listRecentDocuments(Context context, DocumentFile root, String rootName, Uri rootUri) {
        ArrayList<ArchiveEntry2> result = new ArrayList<>();
        for (FolderHistoryEntry entry : recentSafFolders(context, root, rootName, rootUri)) {
            String path = entry.label != null ? entry.label : "";
            int slash = path.lastIndexOf('/');
            result.add(new ArchiveEntry2(entry.source, null, slash > 0 ? path.substring(0, slash) : "", entry.label));
        }
        return result;
    }

    /**
     * Recent document-tree folders of the granted root that can still be listed, as
     * FolderHistoryEntry (document, display path).
     */
    public static List<FolderHistoryEntry> recentSafFolders(Context context, DocumentFile root, String rootName, Uri rootUri) {
        ArrayList<FolderHistoryEntry> result = new ArrayList<>();
        if (root == null) {
            return result;
        }
        for (String[] record : readList(context, safKey(rootUri))) {
            if (record == null || record.length < 2 || record[0] == null) {
                continue;
            }
            try {
                DocumentFile folder = DocumentFile.fromTreeUri(context, Uri.parse(record[0]));
                if (folder != null && folder.isDirectory() && folder.canRead()) {
                    result.add(new FolderHistoryEntry(folder, record[1]));
                }
            } catch (Exception ignored) {
                // A folder that is gone or no longer granted is left out.
            }
        }
        return result;
    }
}
