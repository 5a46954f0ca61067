package unnamed;

/**
 * Progress sink that the archive engine reports to. Every callback has a default so each
 * implementer overrides only what it shows; onStatus falls back to onMessage.
 */
public interface ProgressListener {

    default void onProgress(int percent, String message) {
    }

    default void onMessage(String message) {
    }

    default void onStatus(String status) {
        onMessage(status);
    }

    default void onLog(String message) {
    }

    default void onError(String error) {
    }

    default void onComplete(String resultPath) {
    }

    default boolean isCancelled() {
        return false;
    }
}
