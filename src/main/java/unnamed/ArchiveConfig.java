package unnamed;

import androidx.profileinstaller.ProfileInstaller;

/**
 * Receives the outcome of the copied baseline-profile install: the profile installer's
 * diagnostics callback, under the names the copy calls (report = result codes, update =
 * diagnostic codes, each with optional data).
 */
public interface ArchiveConfig extends ProfileInstaller.DiagnosticsCallback {
    default void report(int code, Object data) {
        onResultReceived(code, data);
    }

    default void update(int code, Object data) {
        onDiagnosticReceived(code, data);
    }
}
