package unnamed;

import android.os.IBinder;

/** Something that carries a binder token, handed out by NotificationHelper.getBinder. */
public interface BinderHolder {
    IBinder getBinder();
}
