package unnamed;

/**
 * A readable local file (value) for an archive URI. status 1: the URI's own path; 2: the file behind the
 * opened descriptor; 3: a copy staged in the cache (a temporary artifact).
 */
public final class ResolvedArchive {
    public final int status;
    public final Object value;

    public ResolvedArchive(int status, Object value) {
        this.status = status;
        this.value = value;
    }

    public boolean isStaged() {
        return status == 3;
    }
}
