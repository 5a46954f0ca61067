package unnamed;

/**
 * Tells the watcher's listener of a connectivity change; ConnectivityReceiverTask posts it to the
 * main thread.
 */
public final class NetworkChangeTask implements Runnable {
    public final int kind;
    public final NetworkStateWatcher monitor;
    public final boolean connected;

    public NetworkChangeTask(int kind, NetworkStateWatcher monitor, boolean connected) {
        this.kind = kind;
        this.monitor = monitor;
        this.connected = connected;
    }

    @Override
    public void run() {
        this.monitor.listener.onConnectivityChanged(this.connected);
    }
}
