/*
 * Runs one step of a connectivity watcher's lifecycle on a shared NetworkStateWatcher, picked by
 * mode. Mode 0 samples the current state and registers the receiver for connectivity-change
 * broadcasts, mode 1 unregisters it, and any other value rechecks the state and reports a change.
 * The watcher's connected and registered fields are the state the modes share: mode 1 only undoes
 * a successful mode 0, and a recheck compares against the value stored by the previous sample.
 */
package unnamed;

import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

public final class ConnectivityReceiverTask implements Runnable {

    public final int mode;  // operation mode
    public final NetworkStateWatcher monitor;  // target monitor

    public ConnectivityReceiverTask(NetworkStateWatcher monitor, int mode) {
        this.mode = mode;
        this.monitor = monitor;
    }
    
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                NetworkStateWatcher monitor_0 = this.monitor;
                // Sampling before registering gives the first recheck a real baseline to compare
                // against.
                monitor_0.connected = monitor_0.checkConnected();
                try {
                    NetworkStateWatcher monitor_1 = this.monitor;
                    monitor_1.context.registerReceiver(
                            monitor_1.receiver,
                            new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    this.monitor.registered = true;
                } catch (SecurityException e) {
                    // Level 5 is Log.WARN; after a failure registered stays false, so a later mode
                    // 1 run skips unregistering.
                    if (Log.isLoggable("ConnectivityMonitor", 5))
                        Log.w("ConnectivityMonitor", "Failed to register", e);
                    this.monitor.registered = false;
                }

                return;

            case 1:
                if (this.monitor.registered) {
                    // The flag is cleared first, so a repeated mode 1 run does nothing.
                    this.monitor.registered = false;
                    NetworkStateWatcher monitor_2 = this.monitor;
                    monitor_2.context.unregisterReceiver(monitor_2.receiver);
                }

                return;

            default:
                boolean connectFlag = this.monitor.connected;
                NetworkStateWatcher monitor_3 = this.monitor;
                monitor_3.connected = monitor_3.checkConnected();

                // notify on the main thread only when the state changed
                if (connectFlag != this.monitor.connected) {
                    NetworkStateWatcher monitor_4 = this.monitor;
                    boolean isConnected = monitor_4.connected;

                    NetworkChangeTask changeTask = new NetworkChangeTask(1, monitor_4, isConnected);
                    Handler mainThreadHandler = MainThreadUtil.getHandler();
                    mainThreadHandler.post(changeTask);
                }

                return;
        }
    }
}
