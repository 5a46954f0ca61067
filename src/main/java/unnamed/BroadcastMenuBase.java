/*
 * Base class whose two untyped slots mean different things in each method, so the constructor used
 * must fit the methods called. register and unregister treat hostRef as a DialogDelegate and
 * receiverRef as an ActionReceiver. releaseCallback reads a SpecialEffectsOperation and a
 * CancellationSignal. wrapMenuItem and build treat receiverRef as a Context, with hostRef being a
 * wrapper map built on first use or a Class. If a slot holds another type, the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.os.CancellationSignal;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.QMediaStoreUriLoader;

import java.io.InputStream;
import java.util.HashSet;

public abstract class BroadcastMenuBase implements ModelLoaderFactory {
    // Subclasses keep different kinds of state in these two slots.
    public Object hostRef;
    public Object receiverRef;

    public BroadcastMenuBase(Object receiverRef, Object hostRef) {
        this.receiverRef = receiverRef;
        this.hostRef = hostRef;
    }

    public BroadcastMenuBase(Context context) {
        this.receiverRef = context;
    }

    public BroadcastMenuBase(DialogDelegate host) {
        this.hostRef = host;
    }

    public abstract void onFilterChanged();

    public abstract IntentFilter createFilter();

    public abstract int getMenuId();

    public void register() {
        // Unregistering first means repeated calls never leave two registrations. It also leaves
        // receiverRef null, so each registration builds a new ActionReceiver. A filter with no
        // actions registers nothing.
        unregister();
        IntentFilter filter = createFilter();
        if (filter.countActions() == 0) {
            return;
        }
        if (receiverRef == null) {
            receiverRef = new ActionReceiver(0, this);
        }
        ((DialogDelegate) hostRef).context.registerReceiver((ActionReceiver) receiverRef, filter);
    }

    public void unregister() {
        if (receiverRef != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered; it is
            // ignored here and the slot is cleared anyway.
            try {
                ((DialogDelegate) hostRef).context.unregisterReceiver((ActionReceiver) receiverRef);
            } catch (IllegalArgumentException e) {
            }
            receiverRef = null;
        }
    }

    public void releaseCallback() {
        SpecialEffectsOperation svc = (SpecialEffectsOperation) receiverRef;
        CancellationSignal hostParam = (CancellationSignal) hostRef;
        HashSet items = svc.pending;
        // complete runs only when this signal was still pending and was the last one, so releasing
        // the same signal twice completes at most once.
        if (items.remove(hostParam)) {
            if (items.isEmpty()) {
                svc.complete();
            }
        }
    }

    public MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            SupportMenuItem sm = (SupportMenuItem) item;
            // Wrappers are cached per SupportMenuItem, so one item always maps to the same
            // wrapper; other MenuItems pass through unchanged.
            if (hostRef == null) {
                hostRef = new SimpleArrayMap();
            }
            MenuItem wrapped = (MenuItem) ((SimpleArrayMap) hostRef).getOrDefault(sm, null);
            if (wrapped == null) {
                wrapped = new MenuItemWrapperICS((Context) receiverRef, sm);
                ((SimpleArrayMap) hostRef).put(sm, wrapped);
            }
            return wrapped;
        }
        return item;
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory factory) {
        // InputStream.class selects the stream factory; any other Class selects the
        // file-descriptor factory.
        Class type = (Class) hostRef;
        return (type == InputStream.class ? (ModelLoaderFactory) new QMediaStoreUriLoader.InputStreamFactory((Context) receiverRef)
                : new QMediaStoreUriLoader.FileDescriptorFactory((Context) receiverRef)).build(factory);
    }
}
