/*
 * Stores output locations for compress and extract jobs, plus a root document tree, in
 * SharedPreferences, and turns stored values into display labels. setOutputLocation checks a local
 * directory by writing a probe file before saving it under one of the two key sets.
 * loadOutputConfig reads a key set back into a DataEntry and falls back to the public Downloads
 * directory. The static tree helpers describe, check and resolve SAF tree URIs, and toDisplayPath
 * turns document ids into readable paths. Instances are shared through a lazily created singleton
 * that holds the application context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;

public final class StorageSettings {

    /**
     * Key order in both sets: first is the path, second the tree URI, third the target type and
     * fourth the display label. setOutputLocation and loadOutputConfig rely on this order.
     */
    public static final SubmitCallback COMPRESS =
        new SubmitCallback(
            "compress_output_path",
            "compress_tree_uri",
            "compress_output_target_type",
            "compress_output_display_label");

    public static final SubmitCallback EXTRACT =
        new SubmitCallback(
            "extract_output_path",
            "extract_tree_uri",
            "extract_output_target_type",
            "extract_output_display_label");

    /**
     * Created once by getInstance and then kept; the activity passed to later calls is ignored.
     */
    public static StorageSettings instance;

    public final Context context;
    public final SharedPreferences prefs;

    /**
     * This overload opens a different preferences file than the Activity one, so the two never see
     * each other's values.
     */
    public StorageSettings(AppCompatActivity activity) {
        this.context = activity.getApplicationContext();
        this.prefs = context.getSharedPreferences("builtin_saf_picker", Context.MODE_PRIVATE);
    }

    public StorageSettings(Activity activity) {
        this.context = activity.getApplicationContext();
        this.prefs = context.getSharedPreferences("storage_settings", Context.MODE_PRIVATE);
    }

    /**
     * The parameter is typed Activity, so Java always picks the Activity constructor here, even
     * for an AppCompatActivity argument. Synchronized so that concurrent first calls create only
     * one instance.
     */
    public static synchronized StorageSettings getInstance(Activity activity) {
        if (instance == null) {
            instance = new StorageSettings(activity);
        }
        return instance;
    }

    /**
     * Tries the directory's display name, then the tree's document id, then the bare generic
     * label. Any exception, including one from a null DocumentFile, moves on to the next step.
     */
    public static String describeTreeUri(Context context, Uri treeUri) {
        try {
            DocumentFile directory = DocumentFile.fromTreeUri(context, treeUri);
            String name = directory.getName();
            if (name != null && !name.trim().isEmpty()) {
                return "系统目录/" + name.trim();
            }
        } catch (Exception ignored) {
            // Fall back to the document id below.
        }

        try {
            String documentId = DocumentsContract.getTreeDocumentId(treeUri);
            if (documentId != null && !documentId.trim().isEmpty()) {
                return "系统目录/" + toDisplayPath(documentId);
            }
        } catch (Exception ignored) {
            // Use a generic label when Android does not expose a document id.
        }
        return "系统目录";
    }

    /**
     * Splits the id at its first colon into a volume and a relative path. "primary:Download/Out"
     * gives the internal-storage label plus "/Download/Out", "primary:" gives that label alone,
     * and an id without a colon is returned as is. Other volumes are joined with their path
     * through StringUtils2.join.
     */
    public static String toDisplayPath(String documentId) {
        if (documentId.trim().isEmpty()) {
            return "系统目录";
        }
        int separatorIndex = documentId.indexOf(':');
        if (separatorIndex < 0) {
            return documentId;
        }

        String volume = documentId.substring(0, separatorIndex);
        String relativePath =
            separatorIndex + 1 < documentId.length()
                ? documentId.substring(separatorIndex + 1)
                : "";
        if ("primary".equalsIgnoreCase(volume)) {
            return relativePath.isEmpty() ? "内部存储" : "内部存储/" + relativePath;
        }
        return relativePath.isEmpty() ? volume : StringUtils2.join(volume, "/", relativePath);
    }

    /** A tree is usable when it resolves to an existing directory that can be written. */
    public static boolean isUsableTree(Context context, Uri treeUri) {
        try {
            DocumentFile directory = DocumentFile.fromTreeUri(context, treeUri);
            // Any exception during the lookup yields false.
            return directory != null && directory.exists() && directory.isDirectory() && directory.canWrite();
        } catch (Exception ignored) {
            return false;
        }
    }

    public void clearRoot() {
        // Both root keys are removed together. apply changes the in-memory values at once and
        // writes to disk later.
        prefs.edit().remove("root_tree_uri").remove("root_display_path").apply();
    }

    public Uri getRootTreeUri() {
        // A missing or blank value means no root is set.
        String rootTreeUri = prefs.getString("root_tree_uri", null);
        if (rootTreeUri == null || rootTreeUri.trim().isEmpty()) {
            return null;
        }
        try {
            return Uri.parse(rootTreeUri);
        } catch (Exception ignored) {
            return null;
        }
    }

    public DocumentFile getRootDocument() {
        Uri rootUri = getRootTreeUri();
        DocumentFile root;
        try {
            root = rootUri != null ? DocumentFile.fromTreeUri(context, rootUri) : null;
        } catch (Exception error) {
            return null;
        }

        try {
            // A root counts only if it still exists as a directory and its children can be listed.
            // A listing failure is logged, and the root is then reported as missing.
            if (root == null || !root.exists() || !root.isDirectory()) {
                return null;
            }
            DocumentFile[] children = null;
            try {
                children = root.listFiles();
            } catch (Exception error) {
                DocumentUtils.logError("validate builtin SAF root", root.getUri(), error);
            }
            return children != null ? root : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    public void setAutoInstallApk(boolean autoInstallApk) {
        prefs.edit().putBoolean("auto_install_apk", autoInstallApk).apply();
    }

    /**
     * Returns false only when a non-null path fails the write probe; nothing is stored in that
     * case.
     */
    public boolean setOutputLocation(
        String displayPath,
        String displayName,
        Uri outputTreeUri,
        SubmitCallback keys) {
        String normalizedPath =
            displayPath == null
                ? null
                : normalize(displayPath);

        // A null path clears all four keys of the set, which sends loadOutputConfig back to its
        // Downloads default.
        if (normalizedPath == null) {
            prefs
                .edit()
                .remove((String) keys.first)
                .remove((String) keys.second)
                .remove((String) keys.third)
                .remove((String) keys.fourth)
                .apply();
            return true;
        }

        // canWriteDirectory may create the directory even if the probe write afterwards fails.
        if (!canWriteDirectory(new File(normalizedPath))) {
            return false;
        }

        // The label is the trimmed display name, or the trimmed path when the name is blank. The
        // tree URI is stored with the path or removed, so no earlier URI stays behind.
        SharedPreferences.Editor editor =
            prefs
                .edit()
                .putString((String) keys.third, "local")
                .putString((String) keys.first, normalizedPath)
                .putString(
                    (String) keys.fourth, firstNonBlank(displayName, normalizedPath));
        if (outputTreeUri != null) {
            editor.putString((String) keys.second, outputTreeUri.toString());
        } else {
            editor.remove((String) keys.second);
        }
        editor.apply();
        return true;
    }

    // Kind 1 is a local path, kind 2 a SAF tree.
    public DataEntry loadOutputConfig(boolean compress) {
        SubmitCallback keys = compress ? COMPRESS : EXTRACT;
        String targetType = prefs.getString((String) keys.third, null);
        String storedPath = normalize(prefs.getString((String) keys.first, null));
        String treeUriText = prefs.getString((String) keys.second, null);
        String displayLabel = prefs.getString((String) keys.fourth, null);

        // When no type is stored, a stored path still yields a valid local entry.
        if (targetType == null || targetType.isEmpty()) {
            if (storedPath != null && !storedPath.isEmpty()) {
                return new DataEntry(
                    1,
                    storedPath,
                    treeUriText,
                    firstNonBlank(displayLabel, storedPath),
                    true);
            }
            // The fallback entry has no path or URI, and its last argument is false. Its label is
            // the public Downloads path, or the generic default label when Android returns no
            // directory.
            File defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String displayPath = defaultDir != null ? defaultDir.getAbsolutePath() : "默认目录";
            return new DataEntry(
                1, null, null, displayPath, false);
        }
        // A "tree" type yields kind 2 with only the URI and the label; the stored path is ignored.
        if ("tree".equals(targetType)) {
            return new DataEntry(
                2,
                null,
                treeUriText,
                firstNonBlank(displayLabel, "系统目录"),
                true);
        }
        // Any other type, including "local", needs a non-empty stored path or drops to the
        // Downloads fallback.
        if (storedPath != null && !storedPath.isEmpty()) {
            return new DataEntry(
                1,
                storedPath,
                treeUriText,
                firstNonBlank(displayLabel, storedPath),
                true);
        }

        File defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String displayPath = defaultDir != null ? defaultDir.getAbsolutePath() : "默认目录";
        return new DataEntry(
            1, null, null, displayPath, false);
    }

    public String getOutputLabel(boolean compress) {
        DataEntry config = loadOutputConfig(compress);
        String displayLabel = config.label;
        // For kind 2 the stored label is shown, and it defaults to "系统目录".
        if (config.version == 2) {
            return firstNonBlank(displayLabel, "系统目录");
        }
        // A stored label is used only from an entry flagged valid; otherwise the Downloads path is
        // looked up again here.
        if (config.valid && displayLabel != null && !displayLabel.isEmpty()) {
            return displayLabel;
        }

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return downloads != null ? downloads.getAbsolutePath() : "默认目录";
    }

    /**
     * Creates missing directories, then writes and deletes a one-byte probe file. Any exception,
     * or an existing path that is not a directory, yields false.
     */
    public static boolean canWriteDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        try {
            if (directory.exists()) {
                if (!directory.isDirectory()) {
                    return false;
                }
            } else if (!directory.mkdirs()) {
                return false;
            }

            // The millisecond timestamp varies the probe name between checks; the result of the
            // delete is not checked.
            File probe =
                new File(
                    directory,
                    ".mixia_probe_" + System.currentTimeMillis() + ".tmp");
            try (FileOutputStream output = new FileOutputStream(probe)) {
                output.write(1);
                output.flush();
            }
            if (probe.exists()) {
                probe.delete();
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the first value that is neither null nor all whitespace, trimmed; for example (null,
     * "  ", " Out ") gives "Out". Returns null when no value qualifies, including when there are
     * no arguments.
     */
    public static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null) {
                String trimmed = value.trim();
                if (!trimmed.isEmpty()) {
                    return trimmed;
                }
            }
        }
        return null;
    }

    /**
     * Only values longer than one character that end in "/" go through StringUtils2.substring.
     * null stays null, and a lone "/" is returned unchanged.
     */
    public static String normalize(String value) {
        if (value == null) {
            return null;
        }
        return value.length() > 1 && value.endsWith("/")
            ? StringUtils2.substring(1, 0, value)
            : value;
    }


}
