package unnamed;

import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class NopPlaceholder implements EventLogger, Serializable {
    private static final long serialVersionUID = 7535258609338176893L;

    /**
     * Deserialization replaces every instance with the logger returned by
     * EventLoggers.byName("NOP").
     */
    public Object readResolve() throws ObjectStreamException {
        return EventLoggers.byName("NOP");
    }
}
