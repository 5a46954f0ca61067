/*
 * Binds the owner to an in-process archive service. When the service connects, it takes the
 * service from the binder and marks the owner bound and not started. It then adds the owner's own
 * listener and each still-live activity callback to the service's listener list, skipping any
 * already there. Last, it hands every queued job to the service and empties the queue. On
 * disconnect only the service reference and the bound flag are reset; all other state lives on the
 * owner.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evbevan.mixia.service.ArchiveService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ArchiveServiceConnection implements ServiceConnection {
    public final ArchiveServiceConnector owner;

    public ArchiveServiceConnection(ArchiveServiceConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        var bindIntent = binder;
        IBinder binder2 = bindIntent;
        // The cast needs the binder to be an ArchiveBinder, which holds the service object
        // directly; any other binder type throws ClassCastException here.
        ArchiveService service = ((ArchiveBinder) binder2).mService;
        owner.service = service;
        owner.bound = true;
        owner.started = false;
        var localBinder = owner.serviceConnection;
        ArrayList destAddTask = service.listeners;
        // The contains check keeps a reconnect from adding the same listener a second time.
        if (!destAddTask.contains(localBinder)) {
            destAddTask.add(localBinder);
        }
        // Activities are held through weak references, so one that has been collected yields null
        // and is skipped rather than registered.
        synchronized (owner.activities) {
            ArrayList<WeakReference<ActivityCallbacks>> activeList = owner.activities;
            int length1 = activeList.size();
            int idx = 0;
            while (idx < length1) {
                var ref = activeList.get(idx);
                ++idx;
                ActivityCallbacks callbackHolder = ref.get();
                if (callbackHolder != null) {
                    ArchiveService callbackService = owner.service;
                    ArrayList tasks = callbackService.listeners;
                    if (!tasks.contains(callbackHolder)) {
                        tasks.add(callbackHolder);
                    }
                }
            }
        }
        // Jobs are handed over in list order, then the list is cleared while the lock is still
        // held, so a later reconnect does not submit them again.
        synchronized (owner.callbacks) {
            ArrayList<ArchiveJob> callbackList = owner.callbacks;
            int length2 = callbackList.size();
            int index = 0;
            while (index < length2) {
                var taskObj = callbackList.get(index);
                ++index;
                ArchiveJob extractTask = taskObj;
                owner.service.enqueue(extractTask);
            }
            owner.callbacks.clear();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The activities and queued-job lists are left as they are, so the next onServiceConnected
        // registers and flushes them again.
        owner.service = null;
        owner.bound = false;
    }
}
