/*
 * Holds two partial wake locks for a JobIntentService component, tagged with its class name plus
 * ":launch" or ":run". Both ignore reference counts, so a single release frees each lock however
 * often it was acquired. The held flag is read and changed only under this object's monitor, so
 * releaseRunLock releases the run lock once per held period.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

public final class JobWakeLocks {

    public final PowerManager.WakeLock launchLock;
    public final PowerManager.WakeLock runLock;
    public boolean held;

    public JobWakeLocks(JobIntentService service, ComponentName component) {
        service.getApplicationContext();
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

        launchLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, component.getClassName() + ":launch");
        launchLock.setReferenceCounted(false);

        runLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, component.getClassName() + ":run");
        runLock.setReferenceCounted(false);
    }

    public final void syncBarrier() {
        // Only enters and leaves the monitor
        synchronized (this) {
        }
    }

    public final void releaseRunLock() {
        synchronized (this) {
            if (held) {
                // The flag is cleared before release, so a repeated call does nothing.
                held = false;
                runLock.release();
            }
        }
    }
}
