package unnamed;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

/**
 * Result of a runtime-permission request whose outcome needs no follow-up (kind 2: the
 * notification permission asked before a job starts; the job runs either way).
 */
public final class DefaultResultHandler implements ActivityResultCallback<Boolean> {
    public final int kind;

    public DefaultResultHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        Log.i("MainActivity", "permission request " + this.kind + " granted=" + Boolean.TRUE.equals(granted));
    }
}
