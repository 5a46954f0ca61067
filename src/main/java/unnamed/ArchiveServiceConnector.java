/*
 * Keeps the link between activities and the archive service. It holds weak references to
 * registered activities, the connection and receiver callbacks built around itself, and a handler
 * on the main looper. registerActivity records each activity once and, when the service is already
 * bound, also adds it to the service's listener list.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.service.ArchiveService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ArchiveServiceConnector {
    public static volatile ArchiveServiceConnector instance;
    public final ArrayList activities;
    public final Context appContext;
    public final ArrayList callbacks;
    public final Handler mainHandler;
    public final ArchiveServiceConnection receiverCallback;
    public ArchiveService service;
    public final ServiceCallback serviceConnection;
    public boolean started;
    public boolean bound = false;

    public ArchiveServiceConnector(MainActivity mainActivity) {
        this.started = false;
        this.callbacks = new ArrayList();
        this.activities = new ArrayList();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.serviceConnection = new ServiceCallback(this);
        this.receiverCallback = new ArchiveServiceConnection(this);
        // Only the application context is kept, so the connector does not hold the activity
        // itself.
        this.appContext = mainActivity.getApplicationContext();
    }

    /**
     * Duplicates are avoided by comparing each weak reference's target by identity. An activity
     * that is already present returns before the service listeners are touched. The bound and
     * service check runs outside the lock.
     */
    public final void registerActivity(MainActivity activity) {
        synchronized (this.activities) {
            for (Object reference : this.activities) {
                if (((WeakReference) reference).get() == activity) {
                    return;
                }
            }
            this.activities.add(new WeakReference(activity));
        }
        if (this.bound && this.service != null) {
            if (!this.service.listeners.contains(activity)) {
                this.service.listeners.add(activity);
            }
        }
    }
}
