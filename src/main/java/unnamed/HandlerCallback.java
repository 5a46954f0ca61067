package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Callback of the main-looper handler MainThreadHandler builds. That handler is dropped at once,
 * so no message reaches it; any message is left unhandled.
 */
public final class HandlerCallback implements Handler.Callback {
    public final int kind;

    public HandlerCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }
}
