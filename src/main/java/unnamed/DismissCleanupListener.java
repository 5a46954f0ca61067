/*
 * Runs cleanup when a dialog is dismissed, chosen by kind. Kinds 0 and 1 close two ArchiveSession
 * objects, first then second. Any other kind unregisters an ExtractProgressListener from the host
 * activity's PasswordVault.
 */
package unnamed;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DismissCleanupListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ArchiveSession session;
        switch (this.kind) {
            case 0:
                session = (ArchiveSession) this.first;

                session.close();
                ((ArchiveSession) this.second).close();
                break;
            case 1:
                session = (ArchiveSession) this.first;

                session.close();
                ((ArchiveSession) this.second).close();
                break;
            default:
                MainActivity host = (MainActivity) this.first;
                ExtractProgressListener progressListener = (ExtractProgressListener) this.second;

                PasswordVault passwordVault = host.archiveReader;
                // The removal holds the vault's vaultLock, so it cannot interleave with other code
                // that synchronizes on that same lock around the listener list.
                synchronized (passwordVault.vaultLock) {
                    passwordVault.listeners.remove(progressListener);
                }

                break;
        }
    }
}
