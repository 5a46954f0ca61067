package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper class to primitive class map (commons-lang3 ClassUtils), filled by ClassMappingConsumer.
 */
public final class ClassAliasRegistry {
    public static final Map aliases = new HashMap();
}
