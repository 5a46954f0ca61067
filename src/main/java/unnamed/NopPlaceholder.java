package unnamed;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class NopPlaceholder implements org.slf4j.Logger, Serializable {
    private static final long serialVersionUID = 7535258609338176893L;

    /**
     * Deserialization replaces every instance with the logger returned by
     * LoggerFactory.getLogger("NOP").
     */
    public Object readResolve() throws ObjectStreamException {
        return org.slf4j.LoggerFactory.getLogger("NOP");
    }
}
