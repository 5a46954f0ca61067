/*
 * Exposes a settable IBinder field through IInterface, with asBinder returning it unchanged.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderWrapper implements IInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
