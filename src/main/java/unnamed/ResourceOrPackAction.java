package unnamed;

import java.io.Serializable;
import java.security.PrivilegedAction;
import java.util.Locale;

import org.apache.commons.compress.harmony.archive.internal.nls.Messages;
import org.apache.commons.compress.java.util.jar.Pack200;

/**
 * kind 0 loads the bundle named by the key for the argument as a Locale. Any other kind makes the
 * class named by the system property key, the argument (a String) being the default name. A wrong argument type throws ClassCastException.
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
                return java.util.ResourceBundle.getBundle(this.key, (Locale) this.argument, ClassLoader.getSystemClassLoader());
            default:
                String className = System.getProperty(this.key, (String) this.argument);
                try {
                    ClassLoader loader = Pack200.class.getClassLoader();
                    return (loader != null ? loader : ClassLoader.getSystemClassLoader()).loadClass(className).getConstructor().newInstance();
                } catch (Exception e) {
                    throw new Error(Messages.getString("archive.3E", className), e);
                }
        }
    }
}
