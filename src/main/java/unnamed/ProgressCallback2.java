package unnamed;

/** Told when the password vault changes (the value is the vault's state after the change). */
public interface ProgressCallback2 {
    void onProgress(int value);
}
