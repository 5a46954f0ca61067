package unnamed;

/** A simple interface to decode byte data into an arbitrary model. */
public interface BytesDecoder {
    /**
     * Each call decodes one complete byte array into one model object.
     */
    Object decode(byte[] data);

    Class getDataClass();
}
