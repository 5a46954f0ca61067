/*
 * Broadcast receiver whose kind picks the reaction: kind 0 calls onFilterChanged on a
 * BroadcastMenuBase target, and any other kind queues a ConnectivityReceiverTask for a
 * NetworkStateWatcher target.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public final class ActionReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ActionReceiver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                ((BroadcastMenuBase) this.target).onFilterChanged();
                return;
            default:
                NetworkStateWatcher monitor = (NetworkStateWatcher) this.target;
                // The serial executor runs queued tasks one at a time, so repeated broadcasts do
                // not run the connectivity task in parallel.
                AsyncTask.SERIAL_EXECUTOR.execute(new ConnectivityReceiverTask(monitor, 2));
                return;
        }
    }
}
