/*
 * XZ for Java I/O exception for corrupt compressed data, with either a default or a
 * caller-supplied message.
 */
package unnamed;

public final class CorruptDataException extends org.tukaani.xz.XZIOException {
   private static final long serialVersionUID = 3L;

   public CorruptDataException() {
      super("Compressed data is corrupt");
   }

   public CorruptDataException(String message) {
      super(message);
   }
}
