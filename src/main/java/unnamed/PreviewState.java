package unnamed;

import android.net.Uri;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * One level of the archive preview: the archive shown (its file, source, password and the key its
 * password is cached under), the listing and its directory index, and where the user is in it
 * (current folder, search text, selection). MainActivity keeps one per nested archive in its
 * history stack. Built with a kind (new PreviewState(3)) it serves as a bare directory index of
 * the entries: directoryChildren and entriesByDir.
 */
public class PreviewState {
    /** 0 for a preview level; another value for a bare index of entries. */
    public final int kind;
    /** Identifies the level, so that a pending request can find it again. */
    public String sessionId = UUID.randomUUID().toString();

    // ---- the archive ----
    /** The archive file that is read (a local copy for a content uri). */
    public File file;
    /** A temporary copy of the archive (the app's own), deleted when this level is closed. */
    public File tempFile;
    /** Whether the archive file is the app's own copy (so it may be deleted with this level). */
    public boolean keepAfterUse;
    /** The level's cache: where a nested archive was extracted, deleted when the level is closed. */
    public File cacheFile;
    public Uri sourceUri;
    public String sourceName;
    public String contentType;
    /** Reads the archive: the local file, or the entry of the parent archive (a nested one). */
    public PreviewSession session;
    public Object status;
    /** Ready to be listed (its file is in place). */
    public boolean ready;

    // ---- names and password ----
    public String title;
    public String displayName;
    /** The key the archive's password (and its icons) are cached under: its fingerprint. */
    public String fingerprint;
    public String password;

    // ---- listing and position ----
    public ArchiveListing listing;
    public String currentPath = "";
    public String searchText = "";
    public final LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();

    // ---- directory index ----
    /** Directory path ("a/b/") to its child directories. */
    public final HashMap directoryChildren = new HashMap();
    /** Directory path ("" for the root, else "a/b/") to its entries by path, in insertion order. */
    public final HashMap entriesByDir = new HashMap();

    public PreviewState() {
        this.kind = 0;
    }

    public PreviewState(int kind) {
        this.kind = kind;
    }
}
