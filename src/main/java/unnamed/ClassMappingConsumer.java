/*
 * Records each non-identical class pair in ClassAliasRegistry.aliases, keyed by the second class
 * and mapping to the first.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class ClassMappingConsumer implements BiConsumer {
    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        Class first = (Class) obj;
        Class second = (Class) obj2;
        if (first.equals(second)) {
            return;
        }
        ClassAliasRegistry.aliases.put(second, first);
    }
}
