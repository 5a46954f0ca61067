package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.bumptech.glide.manager.ConnectivityMonitor;

/**
 * Watches connectivity through the CONNECTIVITY_CHANGE broadcast (Glide's connectivity monitor
 * before API 24). ConnectivityReceiverTask registers, unregisters and rechecks it.
 */
public final class NetworkStateWatcher {
    public final Context context;
    public final ConnectivityMonitor.ConnectivityListener listener;
    public volatile boolean connected;
    public volatile boolean registered;

    /** A broadcast rechecks the state off the main thread. */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AsyncTask.SERIAL_EXECUTOR.execute(new ConnectivityReceiverTask(NetworkStateWatcher.this, 2));
        }
    };

    public NetworkStateWatcher(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** True when the active network is connected; a failing lookup counts as connected. */
    public boolean checkConnected() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return true;
        }
        return info != null && info.isConnected();
    }
}
