package unnamed;

import java.util.List;

/**
 * A request to preview an archive that lies inside the archive being previewed: the entries to
 * take out of the parent (one archive, or all volumes of a split one), the entry that is opened,
 * the name it is shown under, and whether the parent's entry is encrypted.
 */
public final class NestedPreviewRequest {
    /** Paths of the parent's entries that make up the nested archive. */
    public final List<String> entries;
    /** Path in the parent archive of the entry that is opened (the first volume). */
    public final String entryName;
    public final String displayName;
    /** Whether the entry is encrypted in the parent archive (so the parent's password is needed). */
    public final boolean sourceEncrypted;

    public NestedPreviewRequest(List<String> entries, String entryName, String displayName, boolean sourceEncrypted) {
        this.entries = entries;
        this.entryName = entryName;
        this.displayName = displayName;
        this.sourceEncrypted = sourceEncrypted;
    }
}
