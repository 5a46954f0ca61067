package unnamed;

import java.io.Serializable;
import java.security.PrivilegedAction;
import java.util.Locale;

import org.apache.commons.compress.harmony.archive.internal.nls.Messages;
import org.apache.commons.compress.java.util.jar.Pack200;

/**
 * kind 0 calls Messages.b with the argument as a Locale. Any other kind calls Pack200.a with the
 * argument as a String. A wrong argument type throws ClassCastException.
 */
public final class ResourceOrPackAction implements PrivilegedAction {
    public final String key;
    public final Serializable argument;
    public final int kind;

    public ResourceOrPackAction(String name, Serializable argument, int type) {
        this.kind = type;
        this.key = name;
        this.argument = argument;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0:
                return Messages.b((Locale) this.argument, this.key);
            default:
                return Pack200.a(this.key, (String) this.argument);
        }
    }
}
