package unnamed;

import org.tukaani.xz.FinishableOutputStream;

/**
 * An encoder of one coder in an archive (XZ for Java's FilterEncoder): its method ID, its
 * properties and the stream that encodes into the next one.
 */
public interface Coder {
    boolean supportsEndMarker();

    FinishableOutputStream encode(FinishableOutputStream out, CalendarItemStyle arrayCache);

    byte[] getCoderProperties();

    long getMethodId();
}
