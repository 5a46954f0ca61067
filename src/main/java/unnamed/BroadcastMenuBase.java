package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;

import java.io.File;
import java.util.HashSet;

/**
 * The two slots are cast differently by each method: a receiver or service in receiverRef, and a
 * host, map, parameter or Class in hostRef.
 */
public abstract class BroadcastMenuBase implements BroadcastCompat {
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
        // Unregistering first keeps a receiver from being registered twice when register is called
        // again.
        unregister();
        IntentFilter filter = createFilter();
        // With no actions, nothing is registered and receiverRef stays null after the unregister
        // above.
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
            try {
                ((DialogDelegate) hostRef).context.unregisterReceiver((ActionReceiver) receiverRef);
            } catch (IllegalArgumentException e) {
            }
            receiverRef = null;
        }
    }

    public void releaseCallback() {
        SpecialEffectsOperation svc = (SpecialEffectsOperation) receiverRef;
        ReceiverItem hostParam = (ReceiverItem) hostRef;
        HashSet items = svc.pending;
        // complete runs only when this removal empties the set. A repeated release removes nothing
        // and does not complete again.
        if (items.remove(hostParam)) {
            if (items.isEmpty()) {
                svc.complete();
            }
        }
    }

    /**
     * Each menu key gets one cached wrapper, with the map created on first use. Other items are
     * returned unchanged.
     */
    public MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof MenuItemKey) {
            MenuItemKey sm = (MenuItemKey) item;
            if (hostRef == null) {
                hostRef = new AbstractMapBase();
            }
            MenuItem wrapped = (MenuItem) ((AbstractMapBase) hostRef).getOrDefault(sm, null);
            if (wrapped == null) {
                wrapped = new MenuItemWrapper((Context) receiverRef, sm);
                ((AbstractMapBase) hostRef).put(sm, wrapped);
            }
            return wrapped;
        }
        return item;
    }

    @Override
    public Loader build(AnimatorContext factory) {
        // Here hostRef must be a Class and receiverRef a Context.
        Class type = (Class) hostRef;
        return new FileUriLoader((Context) receiverRef,
                factory.build(File.class, type), factory.build(Uri.class, type), type);
    }
}
