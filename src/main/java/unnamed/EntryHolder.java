package unnamed;

/**
 * A preview step that failed for want of a password and waits to be retried once the user has
 * typed one. scope says which archive the password is for ("current_archive", "child_archive",
 * "parent_entry"); kind and sourceKey hold the same value, entryPath and entryName the entry,
 * attemptId and requestId the id from MainActivity.attemptCounter, depth and stackDepth the
 * preview nesting depth when it was recorded.
 */
public final class EntryHolder {
    public final String scope;
    public final String kind;
    public final String sourceKey;
    public final String fingerprint;
    public final String entryName;
    public final String entryPath;
    public final String displayName;
    public final int depth;
    public final int stackDepth;
    public final long attemptId;
    public final long requestId;
    /** Runs the retry; null when the retry is done by re-opening the scope. */
    public final Runnable retryAction;
    /** PreviewState.sessionId of the preview level the retry belongs to, when there is one. */
    public String sessionId;

    public EntryHolder(String scope, String fingerprint, String entryName, String displayName, int depth,
                       long attemptId, Runnable retryAction) {
        this.scope = scope;
        this.kind = scope;
        this.sourceKey = scope;
        this.fingerprint = fingerprint;
        this.entryName = entryName;
        this.entryPath = entryName;
        this.displayName = displayName;
        this.depth = depth;
        this.stackDepth = depth;
        this.attemptId = attemptId;
        this.requestId = attemptId;
        this.retryAction = retryAction;
    }
}
