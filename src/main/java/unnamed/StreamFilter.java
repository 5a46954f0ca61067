package unnamed;

import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.FinishableOutputStream;

/**
 * One filter of an XZ block (XZ for Java's FilterEncoder): its ID, its properties and the stream
 * that encodes into the next one.
 */
public interface StreamFilter {
    long getFilterId();

    byte[] getProperties();

    FinishableOutputStream createEncoder(FinishableOutputStream out, ArrayCache arrayCache);
}
