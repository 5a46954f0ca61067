/*
 * Walks a class and each of its superclasses in turn, adding every interface it meets to the
 * caller's ordered set and recursing into that interface's own super-interfaces.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;

/** Collects every interface a class implements, through its superclasses and super-interfaces. */
public final class InterfaceCache {
    public static final HashMap cache = new HashMap();

    private InterfaceCache() {
    }

    public static void collectInterfaces(Class type, LinkedHashSet found) {
        for (Class current = type; current != null; current = current.getSuperclass()) {
            for (Class anInterface : current.getInterfaces()) {
                // add returns false for an interface already in the set, so an interface shared by
                // several types is expanded only once and the set keeps first-found order.
                if (found.add(anInterface)) {
                    collectInterfaces(anInterface, found);
                }
            }
        }
    }
}
