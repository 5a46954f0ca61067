package unnamed;

/** One tracked temp file or directory of TempArtifactManager, keyed by its absolute path. */
public final class TempArtifact {
    public final String path;
    public final String owner;
    public final boolean recursive;
    public final long createdAt;

    public TempArtifact(String path, String owner, boolean recursive, long createdAt) {
        this.path = path;
        this.owner = owner;
        this.recursive = recursive;
        this.createdAt = createdAt;
    }
}
