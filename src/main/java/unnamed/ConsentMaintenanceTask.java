package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Housekeeping run once per process after consent, off the main thread: drops temporary
 * artifacts left behind by earlier runs (tracked ones whose owner is gone, then untracked
 * staging files) and install work directories older than a day.
 */
public final class ConsentMaintenanceTask implements Runnable {
    public final Context context;
    public final int kind;

    public ConsentMaintenanceTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            TempArtifactManager.initInstance(this.context);
            TempArtifactManager manager = TempArtifactManager.instance;
            if (manager != null) {
                manager.pruneStale();
                manager.cleanupPrefixedFiles();
            }
            ApkInstallUtils.cleanupStaleCache(this.context);
        } catch (Exception e) {
            Log.w("MainActivity", "post-consent maintenance failed", e);
        }
    }
}
